/*
 * Shows a screen where the user types a new password twice after a verification step and sends it
 * with the earlier verification code. startSelf packs the code type, code and username into the
 * Intent, and onCreate reads them back. The submit button leads to setPasswordHandler, which
 * checks the input locally before calling GameKitBridge.baseGameKit.setPassword. On success the
 * screen returns a result keyed by the code type's ordinal and closes. The back press handler does
 * nothing, and the close and back icons are hidden.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.velvanor.sdk.R
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.DataValidUtil

class GameKitSetPasswordActivity : GameKitBaseActivity() {
    private var verificationCode = ""

    private var codeType: BaseGameKit.VerificationCodeType? = null

    private var username: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra can return null, and calling toString on null gives the text "null", so a
        // missing extra becomes that four-letter string rather than staying empty.
        verificationCode = intent.getStringExtra(VERIFICATION_CODE).toString()
        username = intent.getStringExtra(USERNAME)
        setContentView(R.layout.gamekit_set_password_fragment)
        // The type travels as an ordinal. A missing extra falls back to 0, which is the first
        // declared constant of VerificationCodeType.
        codeType = BaseGameKit.VerificationCodeType.values()[intent.getIntExtra(CODE_TYPE, 0)]
        findViewById<IconFontTextView>(R.id.gamekit_close).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.gamekit_back).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
            // Only these three types send a request. Any other type, including null, makes the tap
            // do nothing.
            when(codeType){
                BaseGameKit.VerificationCodeType.PHONE_LOGIN -> setPasswordHandler(verificationCode, BaseGameKit.VerificationCodeType.PHONE_LOGIN, findViewById<AppCompatEditText>(
                    R.id.gamekit_input_password).text.toString())
                BaseGameKit.VerificationCodeType.PHONE_CONNECT -> setPasswordHandler(verificationCode, BaseGameKit.VerificationCodeType.PHONE_CONNECT, findViewById<AppCompatEditText>(
                    R.id.gamekit_input_password).text.toString())
                BaseGameKit.VerificationCodeType.EMAIL_CONNECT -> setPasswordHandler(verificationCode, BaseGameKit.VerificationCodeType.EMAIL_CONNECT, findViewById<AppCompatEditText>(
                    R.id.gamekit_input_password).text.toString())
                else -> {

                }
            }

        }
    }

    /**
     * The checks run in a fixed order and the first failure shows one toast and stops. For
     * example, "abc12" (5 chars) fails the length check before the confirm field is looked at. The
     * password field is read again here rather than reusing newPassword, though both come from the
     * same field at tap time.
     */
    private fun setPasswordHandler(code: String, codeType: BaseGameKit.VerificationCodeType, newPassword: String) {
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString())) {
            ToastUtil.showL(R.string.gamekit_hint_password)
            return
        }

        // The accepted length runs from 6 to 20 characters, both inclusive.
        if(findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString().length < 6 ||
            findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString().length > 20){
            ToastUtil.showL(R.string.gamekit_password_error_detail_length)
            return
        }

        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.gamekit_input_password_verify).text.toString())) {
            ToastUtil.showL(R.string.gamekit_password_confirm)
            return
        }

        if(findViewById<AppCompatEditText>(R.id.gamekit_input_password_verify).text.toString() != findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString()
        ){
            ToastUtil.showL(R.string.gamekit_password_match_failed)
            return
        }

        // The infix or does not short-circuit, so both tests always run. A password fails if
        // checkPasswordValid rejects it or it contains a space.
        if (!DataValidUtil.checkPasswordValid(findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString()) or findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString().contains(" ")
        ) {
            ToastUtil.showL(R.string.gamekit_password_format_error)
            return
        }

        // The overlay is shown before the request and is hidden in eventually, so it clears after
        // both success and failure.
        isShowLoadingOverlay(true)

        GameKitBridge.baseGameKit.setPassword(
            code,
            codeType,
            newPassword
        ).apply {
            then { _, data ->
                mdebug("setPasswordHandler then $data")
                // The result code is the code type's ordinal, for example PHONE_CONNECT's position
                // in the enum. This lets the caller's launcher callback tell which flow finished.
                setResult(codeType.ordinal, Intent().putExtra("data", true))
                finish()
            }
            // On failure the activity stays open so the user can try again.
            otherwise { _, error ->
                mdebug("setPasswordHandler otherwise $error")
                ToastUtil.showL(R.string.gamekit_setpassword_failure)
            }
            eventually {
                mdebug("setPasswordHandler eventually")
                runOnUiThread {
                    isShowLoadingOverlay(false)
                }
            }
        }
    }

    companion object {

        /**
         * This key is private, so startSelf is the way other classes set the code type.
         */
        private const val CODE_TYPE = "codeType"
        const val VERIFICATION_CODE = "verificationCode"
        const val USERNAME = "username"

        fun startSelf(
            launcher: ActivityResultLauncher<Intent>,
            activity: Activity,
            codeType: BaseGameKit.VerificationCodeType?,
            verificationCode: String,
            username: String
        ) {
            // Launching through the caller's ActivityResultLauncher sends the setResult from this
            // screen back to that caller's registered callback.
            launcher.launch(
                Intent(activity, GameKitSetPasswordActivity::class.java)
                    .putExtra(CODE_TYPE, codeType?.ordinal)
                    .putExtra(VERIFICATION_CODE, verificationCode)
                    .putExtra(USERNAME, username)
            )
        }


    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
