/*
 * Shows the phone registration form, filled in from fragment arguments, and hands a phone number
 * and verification code to the login activity. The host is cast to GameKitFragmentLoginActivity in
 * onCreate and kept for the click path. onViewCreated fills the phone view from the "countrycode"
 * and "phonenumber" arguments, wires the policy text and submit button, and passes the phone view
 * to the verification code view. A click with consent unchecked shakes the box. Otherwise login()
 * checks the phone and then the code, and calls loginHandler.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.android.view.PhoneNumberView
import games.damo.gamekit.android.view.PolicyTextView
import games.damo.gamekit.android.view.VerificationCodeView
import games.damo.gamekit.entities.PhoneCodeCredentials

class GameKiRegisterPhoneFragment : GameKitBaseFragment() {
    private lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws unless the host is GameKitFragmentLoginActivity, and login() depends on
        // this field being set.
        gameKitFragmentLoginActivity = lifecycleActivity as GameKitFragmentLoginActivity
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gamekit_regist_fragment_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the activity's isBack flag is false, the close icon is hidden, so leaving depends
        // on the base class's back handling.
        if (!GameKitFragmentLoginActivity.isBack) {
            requireView().findViewById<IconFontTextView>(R.id.gamekit_close).visibility = View.GONE
        }
        // The prefilled values come from arguments that the caller puts under the "countrycode"
        // and "phonenumber" keys.
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode = (
            arguments?.getString("countrycode").toString()
        )
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber = (
            arguments?.getString("phonenumber").toString()
        )

        //-------------Set the agreement-------------------
        requireView().findViewById<PolicyTextView>(R.id.gamekit_register_privacy)
            .setContent(resources.getString(R.string.gamekit_agree_read_policy))

        //-------------Attach the submit button click event-------------------
        requireView().findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
            val checkbox = requireView().findViewById<CheckBox>(R.id.gamekit_register_checkbox)
            // An unchecked box only toasts and shakes the box's parent layout, and login() is not
            // called.
            if (!checkbox.isChecked) {
                ToastUtil.showL(getString(R.string.gamekit_comfirm_service))
                val animation: Animation = AnimationUtils.loadAnimation(this.lifecycleActivity, R.anim.shake)
                requireView().findViewById<RelativeLayout>(R.id.gamekit_register_checkbox_parent).startAnimation(animation)
            } else {
                // On this register screen, a checked box leads to login(), which ends in
                // loginHandler rather than registerHandler.
                login()
            }
        }

        //---------------Link the verification code view to the phone number input-------------------------
        requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).setPhoneNumberView(
            requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber)
        )
    }

    /**
     * The phone check takes the number and the country code separately. The code check runs only
     * if the phone check passes. A failed check stops here with nothing sent.
     */
    private fun login() {
        if (gameKitFragmentLoginActivity.checkPhone(
                requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber,
                requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode)
        ) {
            if (gameKitFragmentLoginActivity.checkCode(
                    requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode()
                )
            ) {
                // The identifier is the country code and number joined with no separator, so "44"
                // and "7000000000" become "447000000000". The code is read from the view again at
                // this point.
                gameKitFragmentLoginActivity.loginHandler(
                    PhoneCodeCredentials(
                        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode + requireView().findViewById<PhoneNumberView>(
                            R.id.gamekit_phonenumber
                        ).phoneNumber, requireView().findViewById<VerificationCodeView>(R.id.gamekit_verificationcode).getVerificationCode()
                    )
                )
            }
        }
    }

}
