/*
 * Shows the email registration form inside the login activity and passes valid input back to that
 * activity. onCreate casts the host to GameKitFragmentLoginActivity and stores it, so this
 * fragment can only be hosted by that activity type. onViewCreated fills in the policy text and
 * wires the submit button. A click with the consent box unchecked shows a toast and shakes the
 * box. Otherwise register() asks the activity to check the email and then the password, and sends
 * trimmed credentials to registerHandler.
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
import androidx.appcompat.widget.AppCompatEditText
import com.velvanor.sdk.R
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.android.view.PolicyTextView
import games.damo.gamekit.entities.EmailPasswordCredentials

class GameKiRegisterEmailFragment : GameKitBaseFragment() {
    private lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other host type makes this cast throw. onCreate runs before any click, so the
        // lateinit field is set by the time register() reads it.
        gameKitFragmentLoginActivity = lifecycleActivity as GameKitFragmentLoginActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gamekit_regist_fragment_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isBack is a flag on the activity's companion. When it is false, the close icon is hidden
        // and the user can leave only through the back handling in the base class.
        if (!GameKitFragmentLoginActivity.isBack) {
            requireView().findViewById<IconFontTextView>(R.id.gamekit_close).visibility = View.GONE
        }

        //-------------Set the agreement-------------------
        requireView().findViewById<PolicyTextView>(R.id.gamekit_register_privacy)
            .setContent(resources.getString(R.string.gamekit_agree_read_policy))

        //-------------Attach the submit button click event-------------------
        requireView().findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
            val checkbox = requireView().findViewById<CheckBox>(R.id.gamekit_register_checkbox)
            // With the box unchecked, the toast and shake are the only effects and register() is
            // not reached.
            if (!checkbox.isChecked) {
                ToastUtil.showL(getString(R.string.gamekit_comfirm_service))
                val animation: Animation =
                    AnimationUtils.loadAnimation(this@GameKiRegisterEmailFragment.lifecycleActivity, R.anim.shake)
                requireView().findViewById<RelativeLayout>(R.id.gamekit_register_checkbox_parent).startAnimation(animation)
            } else {
                register()
            }
        }
    }

    private fun register() {
        // checkPassword runs only after checkEmail passes. If either check returns false, nothing
        // is sent from here.
        if (gameKitFragmentLoginActivity.checkEmail(requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_email).text.toString())) {
            if (gameKitFragmentLoginActivity.checkPassword(requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_password).text.toString())) {
                // Both fields are trimmed before they are wrapped, so an entry of "  secret " is
                // sent as "secret".
                gameKitFragmentLoginActivity.registerHandler(
                    EmailPasswordCredentials(
                        requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_email).text?.trim().toString(),
                        requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_password).text?.trim().toString())
                )
            }
        }
    }
}
