/*
 * Shows the phone-and-password login screen inside GameKitFragmentLoginActivity, which does the
 * validation and the login itself. onCreate caches the host activity. onViewCreated prefills the
 * phone field from the fragment arguments and wires two clicks. login() runs the activity's phone
 * check, then its password check, and only if both pass hands the combined credentials to
 * loginHandler. Widgets are looked up afresh through requireView(), so these calls are valid only
 * while the fragment's view exists.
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

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.android.view.PhoneNumberView
import games.damo.gamekit.entities.PhonePasswordCredentials

class GameKitLoginPhoneFragment : GameKitBaseFragment() {

  private lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The cast throws ClassCastException if the fragment is hosted by any other activity, and the
    // lateinit field must be set here before login() can use it.
    gameKitFragmentLoginActivity = lifecycleActivity as GameKitFragmentLoginActivity
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.gamekit_login_fragment_phone, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The close icon stays visible only when the activity's shared isBack flag is set.
    if (!GameKitFragmentLoginActivity.isBack) {
      val iconFontTextView = requireView().findViewById<IconFontTextView>(R.id.gamekit_close)
      iconFontTextView.visibility = View.GONE
    }
    requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber)
      .countryCode = arguments?.getString("countrycode").toString()
    requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber)
      .phoneNumber = arguments?.getString("phonenumber").toString()
    // Passes the current contents of the phone field rather than the original arguments, so
    // whatever the user typed carries over to the registration screen.
    requireView().findViewById<AppCompatTextView>(R.id.gamekit_login_code).setOnClickListener {
      (lifecycleActivity as GameKitFragmentLoginActivity).toRegisterPhone(
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber,
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode
      )
    }
    requireView().findViewById<AppCompatButton>(R.id.gamekit_submit).setOnClickListener {
      login()
    }
  }

  private fun login() {
    // The password check runs only when the phone check passes, so a rejected phone skips the
    // password check entirely.
    if (gameKitFragmentLoginActivity.checkPhone(
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber,
        requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode
      )
    ) {
      if (gameKitFragmentLoginActivity.checkPassword(requireView().findViewById<AppCompatEditText>(
          R.id.gamekit_input_password
        ).text.toString())
      ) {
        // The account string joins country code and number with no separator, so "86" and
        // "1380000" become "861380000". The password is trimmed here, although checkPassword above
        // received the untrimmed text.
        gameKitFragmentLoginActivity.loginHandler(
          PhonePasswordCredentials(
            requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode
                + requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber,
            requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_password).text?.trim()
              .toString()
          )
        )
      }
    }
  }
}
