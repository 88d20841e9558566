/*
 * Custom LinearLayout that inflates a login form and switches it between login, account binding
 * and registration over four credential kinds: email or phone, each with either a password or a
 * verification code. The two enum fields behaviorType and platformType come from XML attributes or
 * from setUIType, and they decide which input rows updateUI shows and which branch submit and
 * sendCode take. Submitting checks the visible fields in a fixed order and builds a credentials
 * object. loginHandler, bindHandler or registerHandler then sends it through
 * GameKitBridge.baseGameKit and forwards the outcome to the matching SubmitListener. The send-code
 * link keeps its SendButtonStatus in its view tag and can run a one-second countdown coroutine,
 * and a dialog built on first use lets the user filter and pick a phone area code for the country
 * code label.
 */
package games.damo.gamekit.android.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvanor.sdk.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.adapter.PhoneAreaCodeAdapter
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.EmailCodeCredentials
import games.damo.gamekit.entities.EmailPasswordCredentials
import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.entities.PhoneCodeCredentials
import games.damo.gamekit.entities.PhonePasswordCredentials
import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.CredentialMismatchReason
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.reasons.UserNotExistReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason
import games.damo.gamekit.utils.DataValidUtil
import games.damo.gamekit.utils.PromiseInterface

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录 UI 组件，支持登录、绑定和注册
 */
class LoginView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Stored as the tag of the send-code text view rather than in a field. sendCode goes ahead
     * only when that tag is READY, so taps while it is SENDING or WAIT are ignored.
     */
    enum class SendButtonStatus { READY, SENDING, WAIT }
    /**
     * Order matters: init picks the entry by the integer of the platformType XML attribute, so 0
     * selects EMAIL_PASSWORD and 3 selects PHONE_CODE. Reordering the entries changes what
     * existing layouts select.
     */
    enum class PlatformType { EMAIL_PASSWORD, EMAIL_CODE, PHONE_PASSWORD, PHONE_CODE }
    /**
     * Chosen the same way by ordinal from the behaviorType attribute; the default of 0 gives
     * LOGIN.
     */
    enum class BehaviorType { LOGIN, BIND, REGISTER }

    /**
     * Callback set for one submit flow. Each handler calls prepare synchronously before it issues
     * the request. It then registers then, otherwise and eventually on the returned promise, so
     * prepare is where a caller can show progress and eventually where it can hide it.
     */
    interface SubmitListener<T> {
        fun prepare()
        fun then(t: T)
        fun otherwise(throwable: Throwable)
        fun eventually()
    }

    /**
     * These defaults match the attribute default of 0 read in init, so a view with no attributes
     * starts as an email-and-password login form.
     */
    private var behaviorType = BehaviorType.LOGIN
    private var platformType = PlatformType.EMAIL_PASSWORD
    private var verificationCode: String = ""
    /**
     * One listener per flow. When the matching one is null, the request still runs and the toasts
     * in the handlers still appear; only the callbacks are skipped.
     */
    internal var loginListener: SubmitListener<Player>? = null
    internal var registerListener: SubmitListener<Player>? = null
    private var passwordListener: SubmitListener<Unit>? = null
    internal var bindListener: SubmitListener<Player>? = null
    /**
     * List handed to the adapter when the view is constructed, before init runs.
     */
    internal var phoneAreaList: MutableList<PhoneAreaItem> = ArrayList()
    internal val adapter: PhoneAreaCodeAdapter = PhoneAreaCodeAdapter(context, phoneAreaList)
    /**
     * Country calling code with its leading plus. setPhone replaces it with the code parsed from a
     * full number, for example "+44", before it reloads the area-code list.
     */
    internal var defaultCountryCode = "+0"
    /**
     * Built by the first showDialog call and reused afterwards; the isInitialized check there is
     * what guards this lateinit.
     */
    internal lateinit var dialog: Dialog
    internal lateinit var item: PhoneAreaItem
    /**
     * Countdown coroutine started by updateCodeButton(WAIT). It is kept so that
     * onDetachedFromWindow can cancel it; it stays null until a countdown starts.
     */
    private var countdown: Job? = null

    init {
        // Inflated with a null root and then added as a child. Without a parent at inflation time,
        // the root element's layout_ attributes are not turned into layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.gamekit_login_view, null)
        addView(view)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginView)
        // getInt returns 0 when the attribute is absent. An integer outside the enum's range would
        // throw ArrayIndexOutOfBoundsException here, during construction.
        val behaviorTypeValue = BehaviorType.values()[typedArray.getInt(R.styleable.LoginView_behaviorType, 0)]
        val loginViewTypeValue = PlatformType.values()[typedArray.getInt(R.styleable.LoginView_platformType, 0)]
        setBehaviorType(behaviorTypeValue)
        setPlatformType(loginViewTypeValue)
        // Recycled only after both values are read; the TypedArray must not be touched after this.
        typedArray.recycle()
        // initUI has to run after the two setters, because updateUI reads both types to choose the
        // visible rows and the submit label.
        initUI()
        // Loads the unfiltered area-code list, using the empty-string default filter.
        getPhoneAreaCode()
        // Seeds the send-code tag with READY. Without this the tag is null, and the guard in
        // sendCode would return on every tap.
        updateCodeButton(SendButtonStatus.READY)
    }

    /**
     * Changes the mode after construction by setting both types and rerunning initUI.
     * setOnClickListener replaces the previous listener, so calling this repeatedly does not stack
     * click handlers.
     */
    fun setUIType(behaviorType: BehaviorType, platformType: PlatformType) {
        setBehaviorType(behaviorType)
        setPlatformType(platformType)
        initUI()
    }

    /**
     * Takes a full international number, with or without the plus, and splits it into the country
     * code label state and the national digits. For input "44…", the prefix step gives "+44…".
     * Country code 44 makes defaultCountryCode "+44", and the remaining national digits go into
     * the phone field.
     */
    fun setPhone(phone: String) {
        var number = phone
        if (!number.contains("+")) {
            number = "+$number"
        }
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Parsing with a null default region resolves only numbers that start with a plus, which
        // is why the prefix is added above. PhoneNumberUtil.parse throws NumberParseException on
        // unparseable input, and nothing here catches it.
        val phoneNumber = phoneUtil.parse(number, null)
        defaultCountryCode = "+" + phoneNumber.countryCode.toString()
        getPhoneAreaCode()
        findViewById<TextInputEditText>(R.id.gamekit_input_phone)
            .setText(phoneNumber.nationalNumber.toString())
    }

    /**
     * Only fills the field; nothing is validated until submit.
     */
    fun setEmail(email: String) {
        findViewById<TextInputEditText>(R.id.gamekit_input_email).setText(email)
    }

    fun setVerificationCode(verificationCode: String) {
        this.verificationCode = verificationCode
    }

    /**
     * Returns the trimmed email, or "" when the field is empty. Whitespace-only input also ends up
     * as "" after trimming.
     */
    fun getEmail(): String {
        val email = findViewById<TextInputEditText>(R.id.gamekit_input_email)
        return if (email.text.isNullOrEmpty()) "" else findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString()
    }

    /**
     * Returns the pair (country code label, national number), both trimmed, for example ("+44",
     * digits). When the phone field is empty, both parts are "", even though the country code
     * label still holds a value.
     */
    fun getPhone(): Pair<String, String> {
        val phone = findViewById<TextInputEditText>(R.id.gamekit_input_phone)
        if (phone.text.isNullOrEmpty()) {
            return Pair("", "")
        }
        val countryCode = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString()
        val phoneNumber = findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString()
        return Pair(countryCode, phoneNumber)
    }

    /**
     * Trimmed verification code, or "" when the field is empty.
     */
    fun getVerificationCode(): String {
        return if (findViewById<TextInputEditText>(R.id.gamekit_input_code).text.isNullOrEmpty()) "" else findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
    }

    /**
     * Each click handler runs its action first and then casts context to Activity to hide the
     * keyboard. This view must therefore be created with an Activity context; any other Context
     * throws ClassCastException on the first tap.
     */
    private fun initUI() {
        updateUI()
        findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
            submit()
            ActivityUtil.hideSoftKeyboard(context as Activity)
        }
        findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).setOnClickListener {
            sendCode()
            ActivityUtil.hideSoftKeyboard(context as Activity)
        }
        findViewById<LinearLayout>(R.id.gamekit_country_code_parent).setOnClickListener {
            showDialog()
            ActivityUtil.hideSoftKeyboard(context as Activity)
        }
    }

    private fun setBehaviorType(type: BehaviorType) {
        this.behaviorType = type
    }

    private fun setPlatformType(type: PlatformType) {
        this.platformType = type
    }

    /**
     * Shows only the rows a mode needs by toggling the visibility of their parent layouts. Field
     * contents are not cleared, so text typed before a mode switch stays in the hidden fields.
     */
    private fun updateUI() {
        println("setUIType $behaviorType $platformType")
        when (behaviorType) {
            BehaviorType.LOGIN, BehaviorType.BIND -> {
                // BIND differs from LOGIN only in the submit label; the rows shown for each
                // platform type are the same.
                if (behaviorType == BehaviorType.BIND) {
                    findViewById<AppCompatButton>(R.id.gamekit_submit).text =
                        this.resources.getString(R.string.gamekit_connect)
                }
                when (platformType) {
                    PlatformType.EMAIL_PASSWORD -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.VISIBLE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.GONE
                    }
                    PlatformType.EMAIL_CODE -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.VISIBLE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.VISIBLE
                    }
                    PlatformType.PHONE_PASSWORD -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.GONE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.GONE
                    }
                    PlatformType.PHONE_CODE -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.GONE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.VISIBLE
                    }
                }
            }
            // Registration sets its own label and shows the policy checkbox row with the policy
            // text.
            BehaviorType.REGISTER -> {
                findViewById<AppCompatButton>(R.id.gamekit_submit).text =
                    this.resources.getString(R.string.gamekit_regist)
                findViewById<RelativeLayout>(R.id.gamekit_register_checkbox_parent).visibility = View.VISIBLE
                findViewById<PolicyTextView>(R.id.gamekit_register_privacy).setContent(
                    this.resources.getString(R.string.gamekit_agree_policy)
                )
                // Submit starts disabled and then follows the checkbox, so a registration cannot
                // be sent until the box is ticked. Unticking it disables the button again.
                findViewById<AppCompatButton>(R.id.gamekit_submit).isEnabled = false
                findViewById<CheckBox>(R.id.gamekit_register_checkbox).setOnCheckedChangeListener { _, isChecked ->
                    findViewById<AppCompatButton>(R.id.gamekit_submit).isEnabled = isChecked
                }
                // Registration lays out rows only for PHONE_CODE and EMAIL_PASSWORD. For the other
                // two types, the rows keep whatever visibility the layout or an earlier call gave
                // them.
                when (platformType) {
                    PlatformType.PHONE_CODE -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.GONE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.VISIBLE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_verify_parent).visibility = View.GONE
                    }
                    PlatformType.EMAIL_PASSWORD -> {
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).setHint(
                            this.resources.getString(R.string.gamekit_register_input_email)
                        )
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).setHint(
                            this.resources.getString(R.string.gamekit_hint_password)
                        )
                        findViewById<TextInputLayout>(R.id.gamekit_input_email_parent).visibility = View.VISIBLE
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_parent).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.gamekit_input_phone_parent).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.gamekit_input_code_parent).visibility = View.GONE
                        // EMAIL_PASSWORD registration adds the confirm-password row, and submit
                        // compares that row with the password field.
                        findViewById<ClearInputLayout>(R.id.gamekit_input_password_verify_parent).visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The tag is written before anything else, so the READY guard in sendCode sees the new state
     * at once. READY restores the hint label and WAIT starts the countdown. SENDING changes only
     * the tag and leaves the label as it was.
     */
    internal fun updateCodeButton(status: SendButtonStatus) {
        findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).tag = status
        when (status) {
            SendButtonStatus.READY -> {
                findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).text =
                    this.resources.getString(R.string.gamekit_hint_code)
            }
            SendButtonStatus.WAIT -> {
                // Runs on the main dispatcher because it writes to views. GlobalScope ties the
                // coroutine to no lifecycle, which is why the Job is kept and cancelled when the
                // view detaches.
                countdown = GlobalScope.launch(Dispatchers.Main) {
                    // time is decremented before it is shown, so the label reads 59s, 58s, … down
                    // to 1s, one second apart. Once time reaches 0, the else branch sets the
                    // button back to READY.
                    var time = 60
                    while (time >= 0) {
                        time--
                        if (time > 0) {
                            findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)
                                .text = time.toString() + "s"
                            delay(1000)
                        } else {
                            findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).setText(
                                Editable.Factory.getInstance().newEditable("111")
                            )
                            // Calling back into READY resets the tag, so sendCode accepts taps
                            // again, and it replaces the label with the hint text.
                            updateCodeButton(SendButtonStatus.READY)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Requests a verification code for the phone or email in the form; the request type depends on
     * behaviorType. Input is checked first, and any failed check shows a toast and returns before
     * the button state changes.
     */
    private fun sendCode() {
        // Any status other than READY means a request or countdown is already active, so the tap
        // does nothing.
        if (findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).tag != SendButtonStatus.READY) {
            return
        }
        var promise: PromiseInterface<*>? = null
        if (platformType == PlatformType.PHONE_CODE) {
            // Full international number: the country code label followed by the national digits,
            // for example "+44" plus the typed digits. text!! assumes the EditText never returns
            // null text.
            val phoneText = (findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text!!.trim().toString())
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_phone).text!!.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_phone_empty)
                return
            }
            if (!isPhone(
                    findViewById<AppCompatTextView>(R.id.gamekit_country_code).text.toString(),
                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text.toString()
                )
            ) {
                ToastUtil.showL(R.string.gamekit_toast_invalide_phone)
                return
            }
            // LOGIN and REGISTER both request the PHONE_LOGIN code type, and BIND requests
            // PHONE_CONNECT. The email argument is "" because this is a phone request.
            if (behaviorType == BehaviorType.LOGIN || behaviorType == BehaviorType.REGISTER) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(
                    "",
                    phoneText,
                    BaseGameKit.VerificationCodeType.PHONE_LOGIN
                )
            } else if (behaviorType == BehaviorType.BIND) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(
                    "",
                    phoneText,
                    BaseGameKit.VerificationCodeType.PHONE_CONNECT
                )
            }
        }
        // The email branch passes the trimmed email with "" for the phone. LOGIN and REGISTER use
        // PHONE_LOGIN, as in the phone branch, and BIND uses EMAIL_CONNECT.
        if (platformType == PlatformType.EMAIL_CODE) {
            val text = findViewById<TextInputEditText>(R.id.gamekit_input_email).text!!.trim().toString()
            if (!isEmail(text)) {
                ToastUtil.showL(R.string.gamekit_email_isinvalid)
                return
            }
            if (behaviorType == BehaviorType.LOGIN || behaviorType == BehaviorType.REGISTER) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(
                    text,
                    "",
                    BaseGameKit.VerificationCodeType.PHONE_LOGIN
                )
            } else if (behaviorType == BehaviorType.BIND) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(
                    text,
                    "",
                    BaseGameKit.VerificationCodeType.EMAIL_CONNECT
                )
            }
        }
        // SENDING is set before the callback is attached, so a second tap during the request hits
        // the guard at the top. The eventually callback object receives this view through its
        // constructor.
        updateCodeButton(SendButtonStatus.SENDING)
        promise?.eventually(LoginViewSendCodeClosure(this))
    }

    /**
     * Stops the countdown so it no longer writes to a view that has left the window. The safe call
     * skips this when no countdown was ever started.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdown?.cancel()
    }

    private fun isEmail(email: String): Boolean {
        return DataValidUtil.checkEmailValid(email)
    }

    /**
     * Removing every plus turns a label like "+44" into 44. A label that is not an integer after
     * that throws NumberFormatException. toLong runs only after checkNumber has accepted the
     * national part. The number is then rebuilt from the two parts and checked with
     * libphonenumber.
     */
    private fun isPhone(countryCode: String, phoneNumber: String): Boolean {
        val code: Int = countryCode.replace("+", "").toInt()
        mdebug("isPhone $code $countryCode $phoneNumber")
        if (!DataValidUtil.checkNumber(phoneNumber)) {
            return false
        }
        val phoneUtil = PhoneNumberUtil.getInstance()
        val number = Phonenumber.PhoneNumber()
            .setCountryCode(code)
            .setNationalNumber(phoneNumber.toLong())
        // isValidNumber checks the national number against the numbering plan of the given country
        // code, so well-formed digits can still fail for the wrong area code.
        return phoneUtil.isValidNumber(number)
    }

    /**
     * Checks run in a fixed order: email, phone, password length, code presence, then the
     * registration-only password rules. The first failure shows one toast and returns, so each tap
     * gives at most one message and makes no request. Only when every check passes does it build
     * credentials and call a handler.
     */
    private fun submit() {
        if (platformType == PlatformType.EMAIL_PASSWORD || platformType == PlatformType.EMAIL_CODE) {
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_hint_account)
                return
            }
            if (!isEmail(findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_toast_invalide_email)
                return
            }
        }
        if (platformType == PlatformType.PHONE_PASSWORD || platformType == PlatformType.PHONE_CODE) {
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_phone_empty)
                return
            }
            if (!isPhone(
                    findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString(),
                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString()
                )
            ) {
                ToastUtil.showL(R.string.gamekit_toast_invalide_phone)
                return
            }
        }
        if (platformType == PlatformType.EMAIL_PASSWORD || platformType == PlatformType.PHONE_PASSWORD) {
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_hint_password)
                return
            }
            // Length limits apply to the trimmed text. "  abc12  " counts as 5 and is rejected, as
            // is a 21-character password; lengths 6 through 20 pass, and both limits share one
            // message.
            if (findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString().length < 6) {
                ToastUtil.showL(R.string.gamekit_password_error_detail_length)
                return
            }
            if (findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString().length > 20) {
                ToastUtil.showL(R.string.gamekit_password_error_detail_length)
                return
            }
        }
        if (platformType == PlatformType.EMAIL_CODE || platformType == PlatformType.PHONE_CODE) {
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString())) {
                ToastUtil.showL(R.string.gamekit_code_empty)
                return
            }
        }
        // The confirm-password and format rules apply only to EMAIL_PASSWORD registration.
        // PHONE_CODE registration relies on the code-presence check above.
        if (behaviorType == BehaviorType.REGISTER) {
            if (platformType == PlatformType.EMAIL_PASSWORD) {
                if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.gamekit_input_password_verify).text?.trim().toString())) {
                    ToastUtil.showL(R.string.gamekit_password_confirm)
                    return
                }
                if (findViewById<TextInputEditText>(R.id.gamekit_input_password_verify).text?.trim().toString() != findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()) {
                    ToastUtil.showL(R.string.gamekit_password_match_failed)
                    return
                }
                // checkPasswordValid receives the untrimmed text, while the length checks and the
                // request use the trimmed text.
                if (!DataValidUtil.checkPasswordValid(findViewById<TextInputEditText>(R.id.gamekit_input_password).text.toString())) {
                    ToastUtil.showL(R.string.gamekit_password_format_error)
                    return
                }
                // After trimming, any remaining space must be inside the password. For example,
                // "abc def1" is rejected, although leading and trailing spaces are simply dropped.
                if (findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString().contains(" ")) {
                    ToastUtil.showL(R.string.gamekit_password_format_error)
                    return
                }
            }
        }
        // Credentials always carry trimmed values. Phone credentials join the country code label
        // and the national number into one string, for example "+44" followed by the digits.
        when (behaviorType) {
            BehaviorType.LOGIN -> {
                when (platformType) {
                    PlatformType.EMAIL_PASSWORD -> {
                        val credentials = EmailPasswordCredentials(
                            email = findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                            password = findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()
                        )
                        loginHandler(credentials)
                    }
                    PlatformType.PHONE_PASSWORD -> {
                        val credentials = PhonePasswordCredentials(
                            phone = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString(),
                            password = findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()
                        )
                        loginHandler(credentials)
                    }
                    PlatformType.EMAIL_CODE -> {
                        val credentials = EmailCodeCredentials(
                            email = findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                            verificationCode = findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
                        )
                        loginHandler(credentials)
                    }
                    PlatformType.PHONE_CODE -> {
                        val credentials = PhoneCodeCredentials(
                            phone = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString(),
                            verificationCode = findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
                        )
                        loginHandler(credentials)
                    }
                }
            }
            BehaviorType.BIND -> {
                when (platformType) {
                    PlatformType.EMAIL_PASSWORD -> {
                        val credentials = EmailPasswordCredentials(
                            email = findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                            password = findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()
                        )
                        bindHandler(credentials)
                    }
                    PlatformType.PHONE_PASSWORD -> {
                        val credentials = PhonePasswordCredentials(
                            phone = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString(),
                            password = findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()
                        )
                        bindHandler(credentials)
                    }
                    PlatformType.EMAIL_CODE -> {
                        val credentials = EmailCodeCredentials(
                            email = findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                            verificationCode = findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
                        )
                        bindHandler(credentials)
                    }
                    PlatformType.PHONE_CODE -> {
                        val credentials = PhoneCodeCredentials(
                            phone = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString(),
                            verificationCode = findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
                        )
                        bindHandler(credentials)
                    }
                }
            }
            // Registration builds requests only for EMAIL_PASSWORD and PHONE_CODE. The other two
            // types pass validation and then send nothing, and no listener callback fires.
            BehaviorType.REGISTER -> {
                when (platformType) {
                    PlatformType.EMAIL_PASSWORD -> {
                        val credentials = EmailPasswordCredentials(
                            email = findViewById<TextInputEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                            password = findViewById<TextInputEditText>(R.id.gamekit_input_password).text?.trim().toString()
                        )
                        registerHandler(credentials)
                    }
                    PlatformType.PHONE_CODE -> {
                        val credentials = PhoneCodeCredentials(
                            phone = findViewById<AppCompatTextView>(R.id.gamekit_country_code).text?.trim().toString() +
                                    findViewById<TextInputEditText>(R.id.gamekit_input_phone).text?.trim().toString(),
                            verificationCode = findViewById<TextInputEditText>(R.id.gamekit_input_code).text?.trim().toString()
                        )
                        registerHandler(credentials)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Reports to loginListener. Known failure reasons get a specific toast before the listener's
     * otherwise runs; any other failure reaches the listener with no toast.
     */
    private fun loginHandler(platformCredentials: PlatformCredentials) {
        loginListener?.prepare()
        // Either code credential type selects Platform.VERIFICATION_CODE, and both password types
        // select Platform.PASSWORD.
        val promise = if (platformCredentials is EmailCodeCredentials || platformCredentials is PhoneCodeCredentials) {
            GameKitBridge.baseGameKit.loginForPlatform(Platform.VERIFICATION_CODE, platformCredentials)
        } else {
            GameKitBridge.baseGameKit.loginForPlatform(Platform.PASSWORD, platformCredentials)
        }
        promise.then { player: Player ->
            mdebug("$TAG -> loginHandlerResult then $player")
            loginListener?.then(player)
        }
        // Only UserNotExistReason, VerificationCodeInvalidReason and CredentialMismatchReason
        // produce a toast here.
        promise.otherwise { throwable: Throwable ->
            mdebug("$TAG ->loginHandlerResult otherwise $throwable")
            if (throwable is UserNotExistReason) {
                ToastUtil.showL(R.string.gamekit_reason_account_unexist)
            } else if (throwable is VerificationCodeInvalidReason) {
                ToastUtil.showL(R.string.gamekit_code_error)
            } else if (throwable is CredentialMismatchReason) {
                ToastUtil.showL(R.string.gamekit_Incorrect_info)
            }
            loginListener?.otherwise(throwable)
        }
        promise.eventually {
            mdebug("$TAG ->eventually")
            loginListener?.eventually()
        }
    }

    /**
     * Always uses Platform.REGISTRATION, whatever the credential type, and reports to
     * registerListener.
     */
    private fun registerHandler(platformCredentials: PlatformCredentials) {
        registerListener?.prepare()
        val promise: PromiseInterface<Player> = GameKitBridge.baseGameKit.loginForPlatform(Platform.REGISTRATION, platformCredentials)
        promise.then { player: Player ->
            mdebug("$TAG -> registerHandler then $player")
            registerListener?.then(player)
        }
        promise.otherwise { throwable: Throwable ->
            mdebug("$TAG ->registerHandler otherwise $throwable")
            // Every failure gets a toast; reasons other than the two matched fall back to the
            // retry-registration message.
            val message = if (throwable is PlayerAlreadyExistReason) {
                resources.getString(R.string.gamekit_reason_account_existed)
            } else if (throwable is VerificationCodeInvalidReason) {
                resources.getString(R.string.gamekit_code_error)
            } else {
                resources.getString(R.string.gamekit_try_reregist)
            }
            ToastUtil.showL(message)
            registerListener?.otherwise(throwable)
        }
        promise.eventually {
            mdebug("$TAG ->eventually")
            registerListener?.eventually()
        }
    }

    /**
     * Picks the platform the same way as loginHandler but calls connect and reports to
     * bindListener. Every failure gets a toast, falling back to the connect-failed message.
     */
    private fun bindHandler(platformCredentials: PlatformCredentials) {
        bindListener?.prepare()
        val promise: PromiseInterface<Player> = if (platformCredentials is EmailCodeCredentials || platformCredentials is PhoneCodeCredentials) {
            GameKitBridge.baseGameKit.connect(Platform.VERIFICATION_CODE, platformCredentials)
        } else {
            GameKitBridge.baseGameKit.connect(Platform.PASSWORD, platformCredentials)
        }
        promise.then { player: Player ->
            mdebug("$TAG ->bindHandlerResult then $player")
            bindListener?.then(player)
        }
        promise.otherwise { throwable: Throwable ->
            mdebug("$TAG ->bindHandlerResult otherwise $throwable")
            if (throwable is PlayerAlreadyExistReason) {
                ToastUtil.showL(R.string.gamekit_reason_account_existed)
            } else if (throwable is VerificationCodeInvalidReason) {
                ToastUtil.showL(R.string.gamekit_code_error)
            } else {
                ToastUtil.showL(R.string.gamekit_connect_failed)
            }
            bindListener?.otherwise(throwable)
        }
        promise.eventually {
            mdebug("$TAG ->bindHandlerResult eventually")
            bindListener?.eventually()
        }
    }

    /**
     * Replaces any earlier login listener; only the most recent one gets callbacks.
     */
    fun setLoginListener(submitListener: SubmitListener<Player>) {
        loginListener = submitListener
    }

    fun setBindListener(submitListener: SubmitListener<Player>) {
        bindListener = submitListener
    }

    /**
     * Sets registerListener, which registerHandler reports to.
     */
    fun setRegisterType(submitListener: SubmitListener<Player>) {
        registerListener = submitListener
    }

    /**
     * Requests the area codes that match filterText. The empty default is used at construction and
     * whenever the dialog opens. Success, failure and completion go to three separate callback
     * objects, and the success one receives this view.
     */
    private fun getPhoneAreaCode(filterText: String = "") {
        val promise = GameKitBridge.baseGameKit.getPhoneAreaCode(filterText)
        promise.then(LoginViewGetPhoneAreaCodeOnLoaded(this))
        promise.otherwise(LoginViewGetPhoneAreaCodeOnFailure)
        promise.eventually(LoginViewGetPhoneAreaCodeOnSettled)
    }

    fun setPasswordListener(submitListener: SubmitListener<Unit>) {
        passwordListener = submitListener
    }

    /**
     * Builds the area-code picker once and reuses it on later calls. Every call clears the search
     * box before showing the dialog.
     */
    private fun showDialog() {
        if (!this::dialog.isInitialized) {
            dialog = Dialog(context)
            // requestFeature has to come before setContentView; the window rejects feature
            // requests once content has been added.
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.gamekit_phonearea)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Every edit sends a new area-code request using the whole current text as the filter,
            // so typing "ind" sends three requests.
            dialog.findViewById<TextInputEditText>(R.id.gamekit_input_phonearea).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
                override fun afterTextChanged(s: Editable?) {
                    getPhoneAreaCode(s.toString())
                }
            })
            // Attached once, together with the dialog. It writes the chosen entry's flag and its
            // code with a plus added, so code 44 becomes "+44", and then closes the dialog.
            adapter.setOnItemClickListener(object : OnItemClickListener<PhoneAreaItem> {
                override fun onItemClick(v: View, t: PhoneAreaItem) {
                    setAreaCode(t.countryCode, "+${t.code}")
                    dialog.dismiss()
                }
            })
            val toolbar = dialog.findViewById<Toolbar>(R.id.gamekit_common_action_toolbar)
            toolbar.setNavigationOnClickListener {
                dialog.dismiss()
            }
            toolbar.setTitle(this.resources.getString(R.string.gamekit_selected_country))
            dialog.findViewById<View>(R.id.gamekit_common_head_title_center).visibility = View.GONE
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.gamekit_phonearea_layout)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }
        // Setting the text fires afterTextChanged even when the box is already empty. That reloads
        // the unfiltered list, so each opening starts from the full list.
        dialog.findViewById<TextInputEditText>(R.id.gamekit_input_phonearea).setText("")
        dialog.show()
    }

    /**
     * Updates the flag icon and the country code label that submit, sendCode and getPhone read.
     * The label is set even when the flag cannot be loaded.
     */
    fun setAreaCode(countryCode: String, code: String) {
        try {
            val image = findViewById<AppCompatImageView>(R.id.ossis_country_icon)
            // The asset name is the lowercased country code plus ".png", so "GB" opens "gb.png".
            // use closes the stream after decoding.
            val bitmap = context.assets.open(countryCode.lowercase(Locale.getDefault()) + ".png").use {
                BitmapFactory.decodeStream(it)
            }
            image.setImageBitmap(bitmap)
        } catch (e: Exception) {
            mdebug("get country error $countryCode")
            findViewById<AppCompatImageView>(R.id.ossis_country_icon).setImageBitmap(null)
        }
        findViewById<AppCompatTextView>(R.id.gamekit_country_code).text = code
    }

    companion object {
        /**
         * Fully qualified class name, used as the prefix of this view's debug messages.
         */
        val TAG: String = LoginView::class.java.name
    }
}
