/*
 * Shows the email and password login form inside GameKitFragmentLoginActivity. The email field is
 * prefilled from the fragment arguments, and the form links to email registration and to a web
 * page for forgotten passwords. On submit, the activity's checkEmail and checkPassword validate
 * the raw text in that order. Only when both pass are the trimmed values handed to loginHandler as
 * EmailPasswordCredentials. The host must be a GameKitFragmentLoginActivity, and the cast in
 * onCreate throws for any other activity.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.velvanor.sdk.R

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.activity.GameKitWebActivity
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.entities.EmailPasswordCredentials

/**
 * Damo-GameKit-Android
 * 邮箱登录
 * Package games.damo.gamekit.android.fragment.GameKitLoginEmailFragment
 *
 */
class GameKitLoginEmailFragment : GameKitBaseFragment() {

    private lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every click handler below reaches the activity through this field, so they depend on
        // onCreate having run first.
        gameKitFragmentLoginActivity = lifecycleActivity as GameKitFragmentLoginActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gamekit_login_fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close icon stays visible only while the activity's static isBack flag is true.
        if (!GameKitFragmentLoginActivity.isBack) {
            requireView().findViewById<IconFontTextView>(R.id.gamekit_close).visibility = View.GONE
        }
        val email = requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_email)
        // With no arguments, or no "email" key, the field is set to an empty string.
        email.setText(arguments?.getString("email") ?: "")
        requireView().findViewById<AppCompatTextView>(R.id.gamekit_register)
            .setOnClickListener() { gameKitFragmentLoginActivity.toRegisterEmail() }
        val submit = requireView().findViewById<AppCompatButton>(R.id.gamekit_submit)
        submit.setOnClickListener() { login() }
        val forgotPassword =
            requireView().findViewById<AppCompatTextView>(R.id.gamekit_forgot_password)
        forgotPassword.setOnClickListener {
            // The forgot-password page opens in a web activity started from the host, not inside
            // this fragment.
            GameKitWebActivity.startSelf(
                gameKitFragmentLoginActivity,
                WebURLKit.forgotPasswordUrl
            )
        }
    }

    private fun login() {
        if (!gameKitFragmentLoginActivity.checkEmail(
                requireView().findViewById<AppCompatEditText>(
                    R.id.gamekit_input_email
                ).text.toString()
            )
        ) {
            return
        }
        if (!gameKitFragmentLoginActivity.checkPassword(
                requireView().findViewById<AppCompatEditText>(
                    R.id.gamekit_input_password
                ).text.toString()
            )
        ) {
            return
        }
        // The password is trimmed too, so leading or trailing spaces typed in it are not sent.
        gameKitFragmentLoginActivity.loginHandler(
            EmailPasswordCredentials(
                requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_email)
                    .text?.trim().toString(),
                requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_password)
                    .text?.trim().toString()
            )
        )
    }
}
