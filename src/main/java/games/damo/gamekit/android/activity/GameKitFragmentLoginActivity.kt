/*
 * Runs the SDK's sign-in flow in one activity: it picks a first screen from the intent extras,
 * then stacks sign-in and registration fragments in fragment_content. Each static starter puts a
 * new Promise in the shared companion field, starts the activity and returns that promise. Every
 * outcome path settles that same field: device login, third-party activities reached through
 * result launchers, password or code login, registration and the set-password screen. Third-party
 * sign-ins return a ThirdInfo token, which handleActivityResult turns into
 * AccessTokenVerifiedCredentials for GameKitBridge.baseGameKit.loginForPlatform. The public
 * methods switch screens or submit credentials.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.LocaleList
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.velvanor.sdk.R
import com.google.i18n.phonenumbers.PhoneNumberUtil
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.entity.ThirdInfo
import games.damo.gamekit.android.fragment.GameKiRegisterEmailFragment
import games.damo.gamekit.android.fragment.GameKiRegisterPhoneFragment
import games.damo.gamekit.android.fragment.GameKitLoginEmailFragment
import games.damo.gamekit.android.fragment.GameKitLoginHistoryFragment
import games.damo.gamekit.android.fragment.GameKitLoginPhoneFragment
import games.damo.gamekit.android.fragment.GameKitLoginQuickFragment
import games.damo.gamekit.android.fragment.GameKitLoginSelectFragment
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.ClazzUtil
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.entities.AccessTokenVerifiedCredentials
import games.damo.gamekit.entities.DeviceVerifiedCredentials
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.PhoneCodeCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 *  基于 Fragment 的登录界面
 */
class GameKitFragmentLoginActivity : GameKitFragmentBaseActivity() {
    companion object {
        /**
         * Extra key whose value, one of the three SHOW_TYPE_ constants below, chooses the first
         * screen in onCreate.
         */
        const val SHOW_TYPE = "showType"
        const val SHOW_TYPE_LOGIN_QUICK = "quickLogin"
        const val SHOW_TYPE_HISTORY = "loginHistory"
        const val SHOW_TYPE_LOGIN = "login"
        // set by each start; a screen restored in a new process settles this one, which no caller waits on
        var activityPromise: Promise<Player> = Promise()
        /**
         * Mirrors the "isBack" extra, but onCreate and loginFail read the extra. quickLogin does
         * not reset this field, so it keeps the value from the previous start.
         */
        var isBack = true

        /**
         * 显示登录历史
         */
        fun showLoginHistory(activity: Activity, isBack: Boolean = true): PromiseInterface<Player> {
            // The promise is replaced before the activity starts because the activity settles only
            // the companion field. After this line, an earlier promise that is still pending can
            // no longer be reached from here.
            activityPromise = Promise()
            this.isBack = isBack
            activity.startActivity(
                Intent(activity, GameKitFragmentLoginActivity::class.java).putExtra(SHOW_TYPE, SHOW_TYPE_HISTORY).putExtra("isBack", isBack)
            )
            return activityPromise
        }

        /**
         * 快速登录
         */
        fun quickLogin(activity: Activity): PromiseInterface<Player> {
            activityPromise = Promise()
            activity.startActivity(
                Intent(activity, GameKitFragmentLoginActivity::class.java).putExtra(SHOW_TYPE, SHOW_TYPE_LOGIN_QUICK)
            )
            return activityPromise
        }

        /**
         * 该方法用于需要登录时调用SDK提供的登录界面
         */
        fun showLogin(activity: Activity, platform: RevealedPlatform?, isBack: Boolean = true): PromiseInterface<Player> {
            mdebug("GameKitLoginActivity startSelf $platform")
            activityPromise = Promise()
            this.isBack = isBack
            // A null platform stores a null extra, so getIntExtra in onCreate falls back to -1 and
            // the select screen opens.
            activity.startActivity(
                Intent(activity, GameKitFragmentLoginActivity::class.java).putExtra(SHOW_TYPE, SHOW_TYPE_LOGIN).putExtra(GameKitFragmentLoginActivity.PLATFORM_TYPE, platform?.ordinal).putExtra("isBack", isBack)
            )
            return activityPromise
        }

        /**
         * Holds a RevealedPlatform ordinal, not a name. onCreate and loginFail compare it against
         * ordinals.
         */
        const val PLATFORM_TYPE = "platformType"
    }

    /**
     * The launchers are property initializers, so they are registered before the activity starts,
     * as registerForActivityResult requires. Each launcher fixes the Platform that
     * handleActivityResult will log in with.
     */
    private val facebookLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        handleActivityResult(result, Platform.FACEBOOK)
    }
    private val lineLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        handleActivityResult(result, Platform.LINE)
    }
    private val vkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        handleActivityResult(result, Platform.VK)
    }
    private val googleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        handleActivityResult(result, Platform.GOOGLE)
    }
    /**
     * Result of the set-password screen opened from loginHandler. The result code is ignored: a
     * current player resolves the promise, and no player rejects it with "User close". The
     * activity finishes in both cases.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val currentPlayer = GameKitBridge.baseGameKit.currentPlayer
        if (currentPlayer != null) {
            activityPromise.resolve(currentPlayer)
        } else activityPromise.reject(Throwable("User close"))
        this@GameKitFragmentLoginActivity.finish()
    }

    /**
     * Only a SUCCESS result whose "data" extra is a ThirdInfo goes on to log in. A SUCCESS with no
     * data or another type, FAIL, CANCEL and any unknown code all go to loginFail.
     */
    private fun handleActivityResult(result: ActivityResult, platform: Platform) {
        when (result.resultCode) {
            Constant.SUCCESS -> {
                if (result.data != null) {
                    val data = result.data!!
                    val serializableExtra = data.getSerializableExtra("data")
                    if (serializableExtra is ThirdInfo) {
                        // The third-party token and display name become
                        // AccessTokenVerifiedCredentials for the platform bound to the launcher.
                        loginByToken(serializableExtra.token, platform, serializableExtra.name)
                    } else loginFail()
                } else loginFail()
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

    //登录界面只对 RevealedPlatform 里的类型进行处理
    //id 为 gamekit_quick_play
    //id 为 gamekit_login_with_email
    //id 为 gamekit_login_with_phone
    //id 为 gamekit_login_style_selector_google
    //id 为 gamekit_login_style_selector_line
    //id 为 gamekit_login_style_selector_facebook
    //id 为 gamekit_login_style_selector_vk
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamekit_fragment_activity)
        // recreated (e.g. rotated): the fragments are restored and the sign-in already launched
        if (savedInstanceState == null) when (intent.getStringExtra(SHOW_TYPE)) {
            SHOW_TYPE_LOGIN_QUICK -> {
                toQuickLogin()
            }

            SHOW_TYPE_HISTORY -> {
                toLoginHistory()
            }

            SHOW_TYPE_LOGIN -> {
                // -1 means the extra is missing or was null. An ordinal that none of the branches
                // lists adds no screen and starts no login.
                val showLoginType = intent.getIntExtra(PLATFORM_TYPE, -1)
                when (showLoginType) {
                    -1 -> {
                        toLoginSelect()
                    }

                    RevealedPlatform.DEVICE.ordinal -> {
                        loginByDevice()
                    }

                    RevealedPlatform.EMAIL.ordinal -> {
                        // An empty string opens the email form with nothing filled in.
                        toLoginEmail("")
                    }

                    RevealedPlatform.PHONE.ordinal -> {
                        toLoginPhone("", "")
                    }

                    RevealedPlatform.FACEBOOK.ordinal -> {
                        // A bare View that carries only the button id reuses buttonOnClick's
                        // dispatch without a real click. It is never attached to a layout.
                        val view = View(this)
                        view.id = R.id.gamekit_login_style_selector_facebook
                        buttonOnClick(view)
                    }

                    RevealedPlatform.GOOGLE.ordinal -> {
                        val view = View(this)
                        view.id = R.id.gamekit_login_style_selector_google
                        buttonOnClick(view)
                    }

                    RevealedPlatform.LINE.ordinal -> {
                        val view = View(this)
                        view.id = R.id.gamekit_login_style_selector_line
                        buttonOnClick(view)
                    }

                    RevealedPlatform.VK.ordinal -> {
                        val view = View(this)
                        view.id = R.id.gamekit_login_style_selector_vk
                        buttonOnClick(view)
                    }
                }
            }
        }
    }

    /**
     * 快速登录
     */
    private fun toQuickLogin() {
        // Each screen is added on top of the previous one and pushed onto the back stack, so Back
        // returns to the earlier screen. Popping this first fragment leaves fragment_content
        // empty.
        val successFragment =
            GameKitLoginQuickFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, successFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * 邮箱注册
     */
    fun toRegisterEmail() {
        val fragment =
            GameKiRegisterEmailFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * 手机注册
     */
    fun toRegisterPhone(phoneNumber: String, countryCode: String) {
        val fragment =
            GameKiRegisterPhoneFragment()
        val transaction = supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        // These argument keys are the same ones toLoginPhone uses, so a fragment can read either
        // screen's arguments the same way.
        bundle.putString("phonenumber", phoneNumber)
        bundle.putString("countrycode", countryCode)
        fragment.arguments = bundle
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun toLoginPhone(phoneNumber: String, countryCode: String) {
        val fragment =
            GameKitLoginPhoneFragment()
        val bundle = Bundle()
        bundle.putString("phonenumber", phoneNumber)
        bundle.putString("countrycode", countryCode)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun toLoginEmail(email: String?) {
        val fragment =
            GameKitLoginEmailFragment()
        val bundle = Bundle()
        // A null email is stored as a null string argument.
        bundle.putString("email", email)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun toLoginSelect() {
        val fragment =
            GameKitLoginSelectFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun toLoginHistory() {
        val historyFragment: Fragment = GameKitLoginHistoryFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment_content, historyFragment)
        fragmentTransaction.addToBackStack(null) //将当前的Fragment加入到返回栈中
        fragmentTransaction.commit()
    }

    private fun loginByToken(token: String, platform: Platform, nickname: String) {
        mdebug("loginByToken")
        // The nickname is sent with the token inside the credentials.
        loginHandlerResult(platform, AccessTokenVerifiedCredentials(token, nickname))
    }

    private fun loginByDevice() {
        loginHandlerResult(Platform.DEVICE, DeviceVerifiedCredentials())
    }

    /**
     * 登录历史记录设置
     */ //登录历史界面,只处理 RevealedPlatform 中的类型
    fun loginByLoginHistory(loginHistory: LoginHistory) {
        // A history entry replays the same path as its platform's button. Email and phone open
        // their forms with the remembered nickname filled in. Platforms not listed do nothing.
        when (loginHistory.platform) {
            RevealedPlatform.DEVICE -> {
                loginByDevice()
            }

            RevealedPlatform.EMAIL -> {
                toLoginEmail(loginHistory.nickname)
            }

            RevealedPlatform.PHONE -> {
                // Phone history stores the number in nickname. A "+" is added when none appears
                // anywhere in it, so libphonenumber parses it as international and the
                // default-locale region is not used. Example: "15551234567" becomes
                // "+15551234567", which gives countryCode 1 and nationalNumber 5551234567, and the
                // form opens with "5551234567" and "+1".
                var phone = loginHistory.nickname
                if (!phone.contains("+")) {
                    phone = "+$phone"
                }
                try {
                    val phoneUtil = PhoneNumberUtil.getInstance()
                    val phoneNumber = phoneUtil.parse(phone, LocaleList.getDefault().get(0).country)
                    toLoginPhone(phoneNumber.nationalNumber.toString(), "+${phoneNumber.countryCode}")
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
            RevealedPlatform.FACEBOOK -> {
                val view = View(this)
                view.id = R.id.gamekit_login_style_selector_facebook
                buttonOnClick(view)
            }

            RevealedPlatform.GOOGLE -> {
                val view = View(this)
                view.id = R.id.gamekit_login_style_selector_google
                buttonOnClick(view)
            }

            RevealedPlatform.LINE -> {
                val view = View(this)
                view.id = R.id.gamekit_login_style_selector_line
                buttonOnClick(view)
            }

            RevealedPlatform.VK -> {
                val view = View(this)
                view.id = R.id.gamekit_login_style_selector_vk
                buttonOnClick(view)
            }
            else -> {

            }
        }
    }

    /** 根据平台统一处理登录 */
    private fun loginHandlerResult(platform: Platform, any: PlatformCredentials) {
        // The loading overlay stays up until eventually runs, which happens after either success
        // or failure.
        isShowLoadingOverlay(true)
        val pi = GameKitBridge.baseGameKit.loginForPlatform(platform, any)
        pi.then { player: Player ->
            mdebug("then $player")
            ToastUtil.showL(R.string.gamekit_login_success)
            // Success resolves the caller's promise before the activity finishes, so the caller
            // gets the player even though the screen is closing.
            activityPromise.resolve(player)
            finish()
        }
        // Failure handling is handed to a handler built with this activity.
        pi.otherwise(GameKitFragmentLoginActivityLoginHandlerResultFailure(this))
        pi.eventually { isShowLoadingOverlay(false) }
    }

    /**
     * 登录失败,如果上一层界面为登录 则返回
     */
    fun loginFail() {
        // Reads the intent extra rather than the companion isBack. Only the device and the four
        // third-party ordinals react here. For the select, email or phone screens the current
        // fragment simply stays, so the person can retry.
        val showLoginType = intent.getIntExtra(PLATFORM_TYPE, -1)
        when (showLoginType) {
            RevealedPlatform.DEVICE.ordinal, RevealedPlatform.FACEBOOK.ordinal, RevealedPlatform.GOOGLE.ordinal, RevealedPlatform.LINE.ordinal, RevealedPlatform.VK.ordinal -> {
                // no fragment is shown for these: the caller hears of the failure, or the person picks another way
                if (intent.getBooleanExtra("isBack", true)) {
                    // Rejecting only while PENDING stops a second failure from settling the
                    // promise twice. Example: showLogin(activity, GOOGLE) when checkClazz fails
                    // rejects with "User close" and then goes back.
                    if (activityPromise.state == PromiseInterface.PromiseState.PENDING) activityPromise.reject(Throwable("User close"))
                    onBackPressed()
                } else if (supportFragmentManager.backStackEntryCount == 0) toLoginSelect()
            }
        }
    }

    /**
     * 根据按钮 id 选择登录方式
     */
    fun buttonOnClick(v: View) {
        // Each third-party activity is looked up by class name at runtime and launched only when
        // ClazzUtil.checkClazz passes. Otherwise the attempt counts as a failed login.
        when (v.id) {
            R.id.gamekit_login_style_selector_facebook -> if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByFacebook")) {
                facebookLauncher.launch(
                    Intent(
                        this@GameKitFragmentLoginActivity,
                        Class.forName("games.damo.gamekit.android.activity.GameKitLoginByFacebook")
                    )
                )
            } else loginFail()

            R.id.gamekit_login_style_selector_google -> if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByGoogle")) {
                googleLauncher.launch(
                    Intent(
                        this@GameKitFragmentLoginActivity,
                        Class.forName("games.damo.gamekit.android.activity.GameKitLoginByGoogle")
                    )
                )
            } else loginFail()

            R.id.gamekit_login_style_selector_line -> if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByLine")) {
                lineLauncher.launch(
                    Intent(this@GameKitFragmentLoginActivity, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByLine"))
                )
            } else loginFail()

            R.id.gamekit_login_style_selector_vk -> if (ClazzUtil.checkClazz("games.damo.gamekit.android.activity.GameKitLoginByVK")) {
                vkLauncher.launch(
                    Intent(this@GameKitFragmentLoginActivity, Class.forName("games.damo.gamekit.android.activity.GameKitLoginByVK"))
                )
            } else loginFail()

            // Email, phone and registration buttons push their forms empty. Quick play logs in
            // with device credentials at once.
            R.id.gamekit_login_with_email -> {
                toLoginEmail("")
            }

            R.id.gamekit_login_with_phone -> {
                toLoginPhone("", "")
            }

            R.id.gamekit_regist_with_phone -> {
                toRegisterPhone("", "")
            }

            R.id.gamekit_quick_play -> {
                loginByDevice()
            }

            else -> {}
        }
    }

    /** 处理从验证码或者密码获取到的数据 */
    fun loginHandler(platformCredentials: PlatformCredentials) {
        isShowLoadingOverlay(true)
        ActivityUtil.hideSoftKeyboard(this)
        // PhoneCodeCredentials log in through VERIFICATION_CODE. Any other credentials are sent as
        // PASSWORD.
        val pi = if (platformCredentials is PhoneCodeCredentials) {
            GameKitBridge.baseGameKit.loginForPlatform(Platform.VERIFICATION_CODE, platformCredentials)
        } else {
            GameKitBridge.baseGameKit.loginForPlatform(Platform.PASSWORD, platformCredentials)
        }
        pi.then { player: Player ->
            mdebug(LoginView.TAG + " -> loginHandlerResult then " + player)
            ToastUtil.showL(R.string.gamekit_login_success)
            // A code login whose player must still set a password does not settle the promise
            // here. The set-password screen opens through launcher, and its callback resolves or
            // rejects the promise and finishes the activity.
            if (player.shouldSetPassword && platformCredentials is PhoneCodeCredentials) {
                GameKitSetPasswordActivity.startSelf(launcher, this@GameKitFragmentLoginActivity, BaseGameKit.VerificationCodeType.PHONE_LOGIN, platformCredentials.verificationCode, platformCredentials.phone)
            } else {
                activityPromise.resolve(player)
                finish()
            }
        }
        // The failure handler is a shared object that gets no activity reference. The activity
        // stays open with the promise pending, so the person can try again.
        pi.otherwise(GameKitFragmentLoginActivityLoginHandlerFailure)
        pi.eventually {
            isShowLoadingOverlay(false)
            mdebug(LoginView.TAG + " ->eventually")
        }
    }

    /**
     * Credentials always go through Platform.REGISTRATION. On success the new player resolves the
     * promise and the activity finishes.
     */
    fun registerHandler(platformCredentials: PlatformCredentials) {
        isShowLoadingOverlay(true)
        ActivityUtil.hideSoftKeyboard(this)
        val pi = GameKitBridge.baseGameKit.loginForPlatform(Platform.REGISTRATION, platformCredentials)
        pi.then { player: Player ->
            mdebug(LoginView.TAG + " -> registerHandler then " + player)
            ToastUtil.showL(resources.getString(R.string.gamekit_regist_success))
            activityPromise.resolve(player)
            finish()
        }
        pi.otherwise { throwable: Throwable ->
            mdebug(LoginView.TAG + " ->registerHandler otherwise $throwable")
            // Failure shows a message and leaves the form open. An existing player gets the
            // direct-login hint, an invalid code gets the code-error text, and any other error
            // asks the person to register again.
            ToastUtil.showL(
                when (throwable) {
                    is PlayerAlreadyExistReason -> {
                        resources.getString(R.string.gamekit_direct_login)
                    }

                    is VerificationCodeInvalidReason -> {
                        resources.getString(R.string.gamekit_code_error)
                    }

                    else -> {
                        resources.getString(R.string.gamekit_try_reregist)
                    }
                }
            )
        }
        // Runs after either branch, so the overlay never stays up after the request ends.
        pi.eventually {
            isShowLoadingOverlay(false)
            mdebug(LoginView.TAG + " ->eventually")
        }
    }


}
