/*
 * Requests a verification code for a phone number or an email address, then blocks further
 * requests while a cooldown counts down. The behavior and platform types come from XML attributes
 * in init. The phone or email input is supplied from outside through setPhoneNumberView or
 * setEmailView, which must be called before the send button is tapped. The send button's tag holds
 * its SendButtonStatus, and sendCode only proceeds when that tag is READY. It validates the input,
 * asks the game kit to send the code, and moves the button through SENDING to WAIT, whose
 * countdown returns it to READY.
 */
package games.damo.gamekit.android.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.velvanor.sdk.R
import com.google.android.material.textfield.TextInputEditText
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ThemeUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.DataValidUtil
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    // declared before init so the values read from attrs are not reset afterwards
    private var behaviorType: BehaviorType = BehaviorType.LOGIN
    private var platformType: PlatformType = PlatformType.PHONE_CODE

    init {
        val mContentView = LayoutInflater.from(context).inflate(R.layout.gamekit_verification_code_view, null)
        ThemeUtil.refreshAllView(mContentView)
        addView(mContentView)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView)
        // Attribute integers index straight into values(). An absent attribute yields index 0,
        // which makes platformType EMAIL_CODE rather than the PHONE_CODE property default. An
        // index past the last constant throws.
        setBehaviorType(BehaviorType.values()[typedArray.getInt(R.styleable.VerificationCodeView_behaviorType1, 0)])
        setPlatformType(PlatformType.values()[typedArray.getInt(R.styleable.VerificationCodeView_platformType1, 0)])
        // Sets the tag to READY so that sendCode accepts the first tap.
        updateCodeButton(SendButtonStatus.READY)
        findViewById<AppCompatTextView>(R.id.gamekit_code_send_text).setOnClickListener {
            sendCode()
            // The cast requires the view to be created with an Activity context; any other context
            // throws ClassCastException on tap.
            ActivityUtil.hideSoftKeyboard(context as Activity)
        }
    }

    enum class SendButtonStatus {
        READY, //准备发送验证码
        SENDING, //正在发送
        WAIT//已发送，等待冷却
    }

    //本View的业务类型
    enum class BehaviorType {
        LOGIN, //登录
        BIND,  //绑定
        REGISTER //注册
    }

    //本View的登录类型
    enum class PlatformType {
        EMAIL_CODE, //支持邮箱
        PHONE_CODE, //支持手机号
    }

    /**
     * Both inputs are lateinit, so reading the one matching platformType before its setter has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumberView: PhoneNumberView
    private lateinit var gamekitInputEmail: TextInputEditText
    /**
     * Holds the running cooldown coroutine so that onDetachedFromWindow can cancel it.
     */
    private var countdown: Job? = null

    private fun setBehaviorType(type: BehaviorType) {
        this.behaviorType = type
    }

    private fun setPlatformType(type: PlatformType) {
        this.platformType = type
    }

    fun getVerificationCode(): String {
        val editText = findViewById<AppCompatEditText>(R.id.gamekit_input_code)
        return editText.text.toString()
    }

    fun setPhoneNumberView(view: PhoneNumberView) {
        this.phoneNumberView = view
    }

    fun setEmailView(view: TextInputEditText) {
        this.gamekitInputEmail = view
    }

    private fun sendCode() {
        val verificationCodeSend = findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)
        // Ignores taps while a request is in flight or the cooldown runs, so each cooldown allows
        // at most one request.
        if (verificationCodeSend.tag != SendButtonStatus.READY) {
            return
        }

        var promise: PromiseInterface<Boolean>? = null

        if (platformType == PlatformType.PHONE_CODE) {
            // Country code and number are joined with no separator, e.g. +1 and 5550100 give
            // +15550100.
            val phone = phoneNumberView.countryCode + phoneNumberView.phoneNumber

            if (TextUtils.isEmpty(phoneNumberView.phoneNumber.trim())) {
                ToastUtil.showL(R.string.gamekit_phone_empty)
                return
            }

            if (!isPhone(phoneNumberView.countryCode, phoneNumberView.phoneNumber)) {
                ToastUtil.showL(R.string.gamekit_toast_invalide_phone)
                return
            }

            // LOGIN and REGISTER share one code type; only BIND uses the connect type.
            if (behaviorType == BehaviorType.LOGIN || behaviorType == BehaviorType.REGISTER) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode("", phone, BaseGameKit.VerificationCodeType.PHONE_LOGIN)
            } else if (behaviorType == BehaviorType.BIND) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode("", phone, BaseGameKit.VerificationCodeType.PHONE_CONNECT)
            }
        }
        if (platformType == PlatformType.EMAIL_CODE) {
            val email = this.gamekitInputEmail.text!!.trim().toString()
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showL(R.string.gamekit_register_input_email)
                return
            }
            if (!DataValidUtil.checkEmailValid(email)) {
                ToastUtil.showL(R.string.gamekit_email_isinvalid)
                return
            }

            if (behaviorType == BehaviorType.LOGIN || behaviorType == BehaviorType.REGISTER) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(email, "", BaseGameKit.VerificationCodeType.PHONE_LOGIN)
            } else if (behaviorType == BehaviorType.BIND) {
                promise = GameKitBridge.baseGameKit.sendVerificationCode(email, "", BaseGameKit.VerificationCodeType.EMAIL_CONNECT)
            }

        }

        // Set before the request resolves, so repeated taps fail the READY check and return early.
        updateCodeButton(SendButtonStatus.SENDING)

        promise?.eventually {
            // Posted to Dispatchers.Main because updateCodeButton touches views.
            GlobalScope.launch(Dispatchers.Main) {
                updateCodeButton(SendButtonStatus.WAIT)
            }
        }

    }

    internal fun updateCodeButton(status: SendButtonStatus) {
        val verificationCodeSend = findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)
        // The tag written here is what sendCode checks before sending.
        verificationCodeSend.tag = status
        when (status) {
            SendButtonStatus.READY -> {
                findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)!!.text = resources.getString(R.string.gamekit_hint_code)
            }
            SendButtonStatus.SENDING -> {
            }
            SendButtonStatus.WAIT -> {
                // The coroutine runs on GlobalScope, outside the view's lifecycle, so it is kept
                // in countdown to be cancelled.
                countdown = GlobalScope.launch(Dispatchers.Main) {
                    var count = 60;
                    // count is decremented before it is shown. Starting at 60, the label reads
                    // 59s, 58s and so on down to 1s, one second apart, and then the button goes
                    // back to READY.
                    while (count >= 0) {
                        count--
                        if (count <= 0) {
                            findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)!!.text = Editable.Factory.getInstance().newEditable("111")
                            updateCodeButton(SendButtonStatus.READY)
                        } else {
                            findViewById<AppCompatTextView>(R.id.gamekit_code_send_text)!!.text = count.toString() + "s"
                            delay(1000)
                        }
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown so it no longer updates a view that is detached.
        countdown?.cancel()
    }

    private fun isPhone(countryCode: String, phoneNumber: String): Boolean {
        // Strips the plus sign, so +44 becomes 44; anything still non-numeric throws
        // NumberFormatException.
        val code = countryCode.replace("+", "").toInt()
        mdebug("isPhone $code $countryCode $phoneNumber")
        // Checked first so that toLong below receives a numeric string.
        if (!DataValidUtil.checkNumber(phoneNumber)) {
            return false
        }

        val number = Phonenumber.PhoneNumber().setCountryCode(code).setNationalNumber(phoneNumber.toLong())
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Validity is decided by libphonenumber's metadata for that country code.
        return phoneUtil.isValidNumber(number)
    }
}
