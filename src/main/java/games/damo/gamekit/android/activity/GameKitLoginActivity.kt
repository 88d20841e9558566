/*
 * Runs a login screen that does one of three things: it hands off to a per-service login activity
 * (Facebook, Google, VK or LINE), logs in by device at once, or shows a phone/email form. It
 * reports the outcome through the shared activityPromise. startSelf replaces that promise and
 * packs the platform ordinal, username, back flag and code-first flag into the intent. onCreate
 * then reads the ordinal to pick a path. A service activity's result comes back through its
 * launcher as a ThirdInfo token, which goes through loginByToken into loginHandlerResult; on
 * success that resolves the promise and finishes. The form paths go through showUIByType, which
 * inflates the layout, simulates a click through buttonOnClick to set the starting mode, then runs
 * initBar and filter and attaches a LoginView listener. A failed service or device path goes
 * through loginFail, which either backs out (rejecting the promise) or falls back to the email
 * form.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import com.velvanor.sdk.R
import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.entity.ThirdInfo
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.ClazzUtil
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.android.view.PolicyTextView
import games.damo.gamekit.entities.AccessTokenVerifiedCredentials
import games.damo.gamekit.entities.DeviceVerifiedCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.Json
import games.damo.gamekit.entities.JSON

class GameKitLoginActivity : GameKitBaseActivity() {
    /**
     * Holds the intent keys, the UI type codes and the promise that links a startSelf caller to
     * the activity instance it launches.
     */
    companion object {
        /**
         * PLATFORM_TYPE carries a RevealedPlatform ordinal. A null platform puts no usable int, so
         * onCreate reads -1 and shows the platform picker.
         */
        const val PLATFORM_TYPE = "platformType"
        const val LOGIN_USERNAME = "username"
        const val IS_BACK = "isBack"
        const val IS_FIRST_SHOW_CODE = "isFirstShowCode"

        /**
         * Inside this class these codes only choose a branch in showUIByType; they are compared to
         * each other and never to the platform ordinals.
         */
        const val UI_TYPE_LOGIN_PLATFORM = 20001
        const val UI_TYPE_LOGIN_EMAIL = 20002
        const val UI_TYPE_LOGIN_PHONE = 20003
        
        /**
         * Static state shared by every instance. The activity settles whichever promise is
         * current, which is the one created by the most recent startSelf call.
         */
        internal var activityPromise: Promise<Player> = Promise()

        /**
         * Returns at once, before the activity has started; the caller attaches its handlers to
         * the returned promise. By default the username is empty, back is allowed, and phone login
         * opens in password mode rather than code mode.
         */
        fun startSelf(
            activity: Activity,
            platform: RevealedPlatform?,
            username: String = "",
            isBack: Boolean = true,
            isFirstShowCode: Boolean = false
        ): PromiseInterface<Player> {
            mdebug("GameKitLoginActivity startSelf $platform $username")
            // Replaced before startActivity, so the new instance settles this fresh promise and
            // not one left over from an earlier launch.
            activityPromise = Promise()
            activity.startActivity(Intent(activity, GameKitLoginActivity::class.java).apply {
                // platform?.ordinal is nullable, so a null platform stores null under this key and
                // getIntExtra later falls back to its -1 default.
                putExtra(PLATFORM_TYPE, platform?.ordinal)
                putExtra(LOGIN_USERNAME, username)
                putExtra(IS_BACK, isBack)
                putExtra(IS_FIRST_SHOW_CODE, isFirstShowCode)
            })
            return activityPromise
        }
    }

    private val json = JSON.stableJSON

    /**
     * Receives the result of the Facebook login activity. On SUCCESS the "data" extra must be a
     * ThirdInfo; if it is absent or of another type, this branch does nothing more. The overlay
     * and the promise are then left as they were.
     */
    private val facebookLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Constant.SUCCESS -> {
                result.data?.getSerializableExtra("data").let { serializableExtra ->
                    if (serializableExtra is ThirdInfo) {
                        loginByToken(serializableExtra.token, Platform.FACEBOOK, serializableExtra.name)
                    }
                }
            }
            Constant.FAIL -> {
                loginFail()
            }
            Constant.CANCEL -> {
                loginFail()
            }
            else -> {
                loginFail()
            }
        }
    }

    /**
     * Same handling as the Facebook launcher, but the ThirdInfo token is sent to loginByToken
     * tagged as Platform.LINE.
     */
    private val lineLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Constant.SUCCESS -> {
                result.data?.getSerializableExtra("data").let { serializableExtra ->
                    if (serializableExtra is ThirdInfo) {
                        loginByToken(serializableExtra.token, Platform.LINE, serializableExtra.name)
                    }
                }
            }
            Constant.FAIL -> {
                loginFail()
            }
            Constant.CANCEL -> {
                loginFail()
            }
            else -> {
                loginFail()
            }
        }
    }

    /**
     * Same handling as the Facebook launcher, but the token is tagged as Platform.VK.
     */
    private val vkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Constant.SUCCESS -> {
                result.data?.getSerializableExtra("data").let { serializableExtra ->
                    if (serializableExtra is ThirdInfo) {
                        loginByToken(serializableExtra.token, Platform.VK, serializableExtra.name)
                    }
                }
            }
            Constant.FAIL -> {
                loginFail()
            }
            Constant.CANCEL -> {
                loginFail()
            }
            else -> {
                loginFail()
            }
        }
    }

    /**
     * Same handling as the Facebook launcher, but the token is tagged as Platform.GOOGLE.
     */
    private val googleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Constant.SUCCESS -> {
                result.data?.getSerializableExtra("data").let { serializableExtra ->
                    if (serializableExtra is ThirdInfo) {
                        loginByToken(serializableExtra.token, Platform.GOOGLE, serializableExtra.name)
                    }
                }
            }
            Constant.FAIL -> {
                loginFail()
            }
            Constant.CANCEL -> {
                loginFail()
            }
            else -> {
                loginFail()
            }
        }
    }

    /**
     * Handles the register screen. Only SUCCESS is acted on; any other result code leaves this
     * login screen open and the promise unsettled.
     */
    private val registerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            Constant.SUCCESS -> {
                // The !! throws if registration left no current player on baseGameKit, so this
                // assumes a successful register also signs the player in.
                activityPromise.resolve(GameKitBridge.baseGameKit.currentPlayer!!)
                finish()
            }
        }
    }

    /**
     * Finishes this screen whatever the result code is, without settling activityPromise itself.
     */
    internal val setPasswordLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
        finish()
    }

    /**
     * For the service and device paths no layout is set here. A layout only appears if loginFail
     * later falls back to showUIByType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The -1 default covers a missing or null platform extra and leads to the else branch.
        when (intent.getIntExtra(PLATFORM_TYPE, -1)) {
            RevealedPlatform.FACEBOOK.ordinal -> {
                mdebug("FROM_TYPE_HISTORY_FACEBOOK")
                // The service activity is looked up by class name. If ClazzUtil.checkClazz reports
                // that it is missing, the path goes to loginFail instead of launching.
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByFacebook")) {
                    facebookLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByFacebook")))
                } else loginFail()
            }
            RevealedPlatform.GOOGLE.ordinal -> {
                mdebug("FROM_TYPE_HISTORY_GOOGLE")
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByGoogle")) {
                    googleLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByGoogle")))
                } else loginFail()
            }
            RevealedPlatform.VK.ordinal -> {
                mdebug("FROM_TYPE_HISTORY_VK")
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByVK")) {
                    vkLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByVK")))
                } else loginFail()
            }
            RevealedPlatform.LINE.ordinal -> {
                mdebug("FROM_TYPE_HISTORY_LINE")
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByLine")) {
                    lineLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByLine")))
                } else loginFail()
            }
            // Phone and email skip the picker and open their form directly.
            RevealedPlatform.PHONE.ordinal -> {
                showUIByType(UI_TYPE_LOGIN_PHONE)
            }
            RevealedPlatform.EMAIL.ordinal -> {
                showUIByType(UI_TYPE_LOGIN_EMAIL)
            }
            // Device login starts straight away, with no layout and no user input.
            RevealedPlatform.DEVICE.ordinal -> {
                loginByDevice()
            }
            else -> {
                // Also reached by any ordinal not listed above, not only by -1.
                mdebug("FROM_TYPE_UNKNOWN")
                showUIByType(UI_TYPE_LOGIN_PLATFORM)
            }
        }
    }

    /**
     * Must run after setContentView, because it looks up the logo and policy views in the inflated
     * layout. The Register action is added only when EMAIL passes PlatformFilter.
     */
    private fun initBar() {
        if (PlatformFilter.filter(RevealedPlatform.EMAIL)) {
            val registerText = getString(R.string.gamekit_regist)
            initializeRightTextForToolbar(registerText) {
                registerLauncher.launch(Intent(this, GameKitRegisterActivity::class.java))
            }
        }
        // IS_BACK defaults to true when absent. When it is false the toolbar gets 0 in place of
        // the back drawable.
        if (intent.getBooleanExtra(IS_BACK, true))  {
            initializeToolBar(
                "",
                null,
                R.drawable.gamekit_common_head_back_black
            )
        } else {
            initializeToolBar("", null, 0)
        }
        // Portrait uses a transparent title bar and hides the logo. Every other orientation shows
        // the company-name title, a tinted bar and the logo.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                setTiTleBgColor(Color.TRANSPARENT)
                val logo: ImageView = findViewById(R.id.gamekit_title_logo)
                logo.visibility = View.GONE
            }
            else -> {
                setCenterTitleForToolbar(R.string.gamekit_company_name)
                setTiTleBgColor(getColor(R.color.gamekit_color_title_bg_e5ebf6))

                val logo: ImageView = findViewById(R.id.gamekit_title_logo)
                logo.visibility = View.VISIBLE

                setCenterTitleColor(getColor(R.color.gamekit_color_logo))
            }
        }
        findViewById<PolicyTextView>(R.id.gamekit_login_privacy).apply {
            setContent(getString(R.string.gamekit_login_agree_policy))
        }
    }

    /**
     * Back does not always leave the screen. If the screen was opened as the picker (-1) in
     * landscape and the picker is hidden, back swaps the form out for the picker. Otherwise it
     * rejects and finishes only when IS_BACK is true. super is never called, so with IS_BACK false
     * back is ignored.
     */
    override fun onBackPressed() {
        mdebug("onBackPressed")
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Nullable because the service and device paths never set a layout; a null here
                // still fails the check below through the PLATFORM_TYPE test.
                val select: LinearLayout? = findViewById(R.id.gamekit_login_select)
                // Return from the phone/email form to the platform selection
                if (select?.visibility != View.VISIBLE && intent.getIntExtra(PLATFORM_TYPE, -1) == -1) {
                    // The keyboard is hidden first so it does not stay open over the picker once
                    // the form is gone.
                    ActivityUtil.hideSoftKeyboard(this)
                    findViewById<LinearLayout>(R.id.gamekit_login_select)?.apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<LinearLayout>(R.id.gamekit_login_phone_email)?.apply {
                        visibility = View.GONE
                    }
                    return
                }
            }
        }
        // The rejection carries the localized login-failed string, so a caller cannot tell a user
        // cancel apart from a failed service login.
        if (intent.getBooleanExtra(IS_BACK, true)) {
            activityPromise.reject(Throwable(resources.getString(R.string.gamekit_login_failed)))
            finish()
        }
    }

    /**
     * Serves real clicks and the simulated clicks from showUIByType that set the starting mode.
     * Unlike onCreate, a missing service activity here does nothing and does not call loginFail.
     */
    fun buttonOnClick(v: View) {
        when (v.id) {
            R.id.gamekit_login_style_selector_facebook -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByFacebook")) {
                    facebookLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByFacebook")))
                }
            }
            R.id.gamekit_login_style_selector_google -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByGoogle")) {
                    googleLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByGoogle")))
                }
            }
            R.id.gamekit_login_style_selector_line -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByLine")) {
                    lineLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByLine")))
                }
            }
            R.id.gamekit_login_style_selector_vk -> {
                if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByVK")) {
                    vkLauncher.launch(Intent(this, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByVK")))
                }
            }
            // Switches the form to phone and code. The "password" link and the "code" link replace
            // each other, so exactly one of them is shown as the way to switch mode.
            R.id.gamekit_login_code -> {
                findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                    setUIType(LoginView.BehaviorType.LOGIN, LoginView.PlatformType.PHONE_CODE)
                }
                // The portrait layout has phone and email tabs. The phone tab is hidden while in
                // phone mode, and the email tab appears only if EMAIL passes the filter.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone)?.apply {
                        visibility = View.GONE
                    }
                    if (PlatformFilter.filter(RevealedPlatform.EMAIL)) {
                        findViewById<AppCompatTextView>(R.id.gamekit_login_select_email)?.apply {
                            visibility = View.VISIBLE
                        }
                    }

                    findViewById<AppCompatTextView>(R.id.gamekit_forgot_password).apply {
                        visibility = View.GONE
                    }
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                    visibility = View.VISIBLE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                    visibility = View.GONE
                }
            }
            // Email mode shows the phone tab unconditionally. filter, which runs after the
            // simulated clicks in showUIByType, hides it again when PHONE is not allowed.
            R.id.gamekit_login_select_email -> {
                findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                    setUIType(LoginView.BehaviorType.LOGIN, LoginView.PlatformType.EMAIL_PASSWORD)
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone)?.apply {
                    visibility = View.VISIBLE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_select_email)?.apply {
                    visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                    visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                    visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_forgot_password).apply {
                    visibility = View.VISIBLE
                }
            }
            // The password link and the phone tab share this branch. For example, a portrait phone
            // screen with IS_FIRST_SHOW_CODE false clicks the phone tab, lands here, and shows
            // PHONE_PASSWORD with the "code" link visible.
            R.id.gamekit_login_password, R.id.gamekit_login_select_phone -> {
                findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                    setUIType(
                        LoginView.BehaviorType.LOGIN,
                        LoginView.PlatformType.PHONE_PASSWORD
                    )
                }
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone)?.apply {
                        visibility = View.GONE
                    }
                    if (PlatformFilter.filter(RevealedPlatform.EMAIL)) {
                        findViewById<AppCompatTextView>(R.id.gamekit_login_select_email)?.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    findViewById<AppCompatTextView>(R.id.gamekit_forgot_password).apply {
                        visibility = View.GONE
                    }
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                    visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                    visibility = View.VISIBLE
                }
            }
            // Landscape entry to email: besides setting the mode, it hides the picker container
            // and shows the form container, which onBackPressed later reverses.
            R.id.gamekit_login_with_email -> {
                findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                    setUIType(LoginView.BehaviorType.LOGIN, LoginView.PlatformType.EMAIL_PASSWORD)
                }
                findViewById<AppCompatTextView>(R.id.gamekit_forgot_password).apply {
                    visibility = View.VISIBLE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                    visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                    visibility = View.GONE
                }

                findViewById<LinearLayout>(R.id.gamekit_login_select)?.apply {
                    visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.gamekit_login_phone_email)?.apply {
                    visibility = View.VISIBLE
                }
            }
            // IS_FIRST_SHOW_CODE defaults to true only when the extra is missing. startSelf always
            // puts it, false by default, so a normal launch opens password mode.
            R.id.gamekit_login_with_phone -> {
                if (intent.getBooleanExtra(IS_FIRST_SHOW_CODE, true)) {
                    findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                        setUIType(LoginView.BehaviorType.LOGIN, LoginView.PlatformType.PHONE_CODE)
                    }
                    findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                        visibility = View.GONE
                    }
                } else {
                    findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                        setUIType(LoginView.BehaviorType.LOGIN, LoginView.PlatformType.PHONE_PASSWORD)
                    }
                    findViewById<AppCompatTextView>(R.id.gamekit_login_password).apply {
                        visibility = View.GONE
                    }
                    findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                        visibility = View.VISIBLE
                    }
                }
                // Forgot-password is hidden in both phone modes; it belongs to email login only.
                findViewById<AppCompatTextView>(R.id.gamekit_forgot_password).apply {
                    visibility = View.GONE
                }

                findViewById<LinearLayout>(R.id.gamekit_login_select)?.apply {
                    visibility = View.GONE
                }
                findViewById<LinearLayout>(R.id.gamekit_login_phone_email)?.apply {
                    visibility = View.VISIBLE
                }
            }
            // Opens the forgot-password page in GameKitWebActivity; this screen stays on the back
            // stack.
            R.id.gamekit_forgot_password -> {
                GameKitWebActivity.startSelf(this, WebURLKit.forgotPasswordUrl)
            }
        }
    }

    /**
     * Always hides the overlay, but navigates only for the service and device paths. For PHONE,
     * EMAIL or the picker the form stays up for another try. For example, a cancelled VK login
     * with IS_BACK false rebuilds the screen as the email form, prefilled with the username if one
     * was given.
     */
    internal fun loginFail() {
        isShowLoadingOverlay(false)
        val type = intent.getIntExtra(PLATFORM_TYPE, -1)
        if (type == RevealedPlatform.FACEBOOK.ordinal || type == RevealedPlatform.LINE.ordinal || type == RevealedPlatform.VK.ordinal || type == RevealedPlatform.GOOGLE.ordinal || type == RevealedPlatform.DEVICE.ordinal) {
            if (intent.getBooleanExtra(IS_BACK, true)) {
                // For these platform types PLATFORM_TYPE is not -1, so onBackPressed skips the
                // landscape swap, rejects the promise and finishes.
                onBackPressed()
            } else {
                showUIByType(UI_TYPE_LOGIN_EMAIL)
            }
        }
    }

    /**
     * Hides the entry point of each platform that PlatformFilter rejects. Phone and email use
     * different view ids per orientation, portrait tabs against landscape rows, and each lookup
     * assumes the current orientation's layout has that id.
     */
    private fun filter() {
        if (!PlatformFilter.filter(RevealedPlatform.FACEBOOK)) {
            findViewById<Button>(R.id.gamekit_login_style_selector_facebook).apply {
                visibility = View.GONE
            }
        }
        if (!PlatformFilter.filter(RevealedPlatform.GOOGLE)) {
            findViewById<Button>(R.id.gamekit_login_style_selector_google).apply {
                visibility = View.GONE
            }
        }
        if (!PlatformFilter.filter(RevealedPlatform.LINE)) {
            findViewById<Button>(R.id.gamekit_login_style_selector_line).apply {
                visibility = View.GONE
            }
        }
        if (!PlatformFilter.filter(RevealedPlatform.VK)) {
            findViewById<Button>(R.id.gamekit_login_style_selector_vk).apply {
                visibility = View.GONE
            }
        }
        if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone).apply {
                    visibility = View.GONE
                }
            } else { // LANDSCAPE
                findViewById<LinearLayout>(R.id.gamekit_login_with_phone).apply {
                    visibility = View.GONE
                }
            }
        }
        if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById<AppCompatTextView>(R.id.gamekit_login_select_email).apply {
                    visibility = View.GONE
                }
            } else { // LANDSCAPE
                findViewById<LinearLayout>(R.id.gamekit_login_with_email).apply {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Every branch inflates the same layout, then sets the starting mode by calling buttonOnClick
     * on a view, then runs initBar and filter. filter comes last, so a platform that is filtered
     * out stays hidden even if the simulated click made its tab visible.
     */
    private fun showUIByType(type: Int) {
        when (type) {
            UI_TYPE_LOGIN_PLATFORM -> {
                setContentView(R.layout.gamekit_login_select)
                initBar()

                // A portrait picker with phone allowed and email not goes straight into
                // phone-password mode through the phone tab's click branch.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (PlatformFilter.filter(RevealedPlatform.PHONE) && !PlatformFilter.filter(RevealedPlatform.EMAIL)) {
                    findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone).apply {
                        buttonOnClick(this)
                    }
                    }
                }
                filter()
            }
            UI_TYPE_LOGIN_EMAIL -> {
                setContentView(R.layout.gamekit_login_select)

                // The username is prefilled only when it is non-empty; startSelf's empty default
                // leaves the field blank.
                intent.getStringExtra(LOGIN_USERNAME)?.let { username ->
                    if (!TextUtils.isEmpty(username)) {
                        findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                            setEmail(username)
                        }
                    }
                }
                // The simulated click puts the form into email mode: the email tab in portrait,
                // the landscape row otherwise.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    findViewById<AppCompatTextView>(R.id.gamekit_login_select_email).apply {
                        buttonOnClick(this)
                    }
                } else { // LANDSCAPE
                    findViewById<LinearLayout>(R.id.gamekit_login_with_email).apply {
                        buttonOnClick(this)
                    }
                }
                initBar()
                filter()
            }
            UI_TYPE_LOGIN_PHONE -> {
                setContentView(R.layout.gamekit_login_select)

                intent.getStringExtra(LOGIN_USERNAME)?.let { username ->
                    if (!TextUtils.isEmpty(username)) {
                        mdebug("UI_TYPE_LOGIN_PHONE $username")
                        findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
                            setPhone(username)
                        }
                    }
                }
                // In portrait, IS_FIRST_SHOW_CODE chooses between the code link (code mode) and
                // the phone tab (password mode). Landscape makes that choice inside the
                // gamekit_login_with_phone branch.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (intent.getBooleanExtra(IS_FIRST_SHOW_CODE, true)) {
                        findViewById<AppCompatTextView>(R.id.gamekit_login_code).apply {
                            buttonOnClick(this)
                        }
                    } else {
                        findViewById<AppCompatTextView>(R.id.gamekit_login_select_phone).apply {
                            buttonOnClick(this)
                        }
                    }
                } else { // LANDSCAPE
                    findViewById<LinearLayout>(R.id.gamekit_login_with_phone).apply {
                        buttonOnClick(this)
                    }
                }
                initBar()
                filter()
            }
        }
        // Runs after any of the three branches, each of which has already set the layout this
        // lookup needs. Form logins are handed to GameKitLoginActivityShowUIByTypeClosure with
        // this activity.
        findViewById<LoginView>(R.id.gamekit_login_select_loginview).apply {
            setLoginListener(GameKitLoginActivityShowUIByTypeClosure(this@GameKitLoginActivity))
        }
    }

    /**
     * Device credentials are built with no arguments; the device login goes through the same
     * result handling as token logins.
     */
    private fun loginByDevice() {
        mdebug("loginByDevice")

        val crede = DeviceVerifiedCredentials()

        loginHandlerResult(Platform.DEVICE, crede)
    }

    /**
     * The token and display name from the service activity's ThirdInfo become access-token
     * credentials for the given platform.
     */
    private fun loginByToken(token: String, platform: Platform, nickname: String) {
        mdebug("loginByToken")

        val crede = AccessTokenVerifiedCredentials(token, nickname)

        loginHandlerResult(platform, crede)
    }

    /**
     * Shows the overlay, then asks baseGameKit to log in. Success shows a toast, resolves the
     * shared promise with the player and finishes. Failure is passed to
     * GameKitLoginActivityLoginHandlerResultFailure together with this activity, and the
     * eventually block hides the overlay.
     */
    private fun loginHandlerResult(
        platform: Platform,
        platformCredentials: PlatformCredentials
    ) {
        isShowLoadingOverlay(true)
        val pi =
            GameKitBridge.baseGameKit.loginForPlatform(platform, platformCredentials)
        pi.then {
            mdebug("then $it")
            ToastUtil.showL(R.string.gamekit_login_success)
            // Resolved before finish, so the startSelf caller receives the player as this screen
            // closes.
            activityPromise.resolve(it)
            finish()
        }
        pi.otherwise(GameKitLoginActivityLoginHandlerResultFailure(this))
        pi.eventually {
            isShowLoadingOverlay(false)
        }
    }

}
