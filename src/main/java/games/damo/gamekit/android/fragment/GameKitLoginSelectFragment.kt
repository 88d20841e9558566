/*
 * Shows the first login screen, where the user picks how to sign in, and chooses its layout from
 * the remote config's recommended platform. onCreateView picks a phone-first, email-first or
 * general layout from GameKitBridge.remoteConfig.recommendLoginPlatform. onViewCreated reads that
 * value again to decide which widgets to hide and where the next button leads. Social buttons are
 * hidden whenever PlatformFilter.filter rejects their platform, and so is any phone or email entry
 * not built into the chosen layout. In the phone and email layouts, the entered value is passed to
 * the host activity's toLoginPhone or toLoginEmail.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.android.view.PhoneNumberView
import games.damo.gamekit.entities.RevealedPlatform

class GameKitLoginSelectFragment : GameKitBaseFragment() {

  /**
   * Set in onCreate by casting the host activity, which throws if the host is not a
   * GameKitFragmentLoginActivity.
   */
  private lateinit var gameKitFragmentLoginActivity: GameKitFragmentLoginActivity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    gameKitFragmentLoginActivity = lifecycleActivity as GameKitFragmentLoginActivity
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Any platform other than PHONE or EMAIL, including the social ones, falls back to the general
    // selection layout.
    val layoutResource = when (GameKitBridge.remoteConfig.recommendLoginPlatform) {
      RevealedPlatform.PHONE -> R.layout.gamekit_login_fragment_select_phone
      RevealedPlatform.EMAIL -> R.layout.gamekit_login_fragment_select_email
      else -> R.layout.gamekit_login_fragment_select
    }
    return inflater.inflate(layoutResource, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The close icon stays visible only when the activity's isBack flag is set.
    if (!GameKitFragmentLoginActivity.isBack) {
      val iconFontTextView = requireView().findViewById<IconFontTextView>(R.id.gamekit_close)
      iconFontTextView.visibility = View.GONE
    }

    // These four social buttons are looked up whatever the layout, so each of the three layouts
    // needs all four ids, or the lookup fails when its platform is rejected.
    if (!PlatformFilter.filter(RevealedPlatform.GOOGLE)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_google)
      button.visibility = View.GONE
    }
    if (!PlatformFilter.filter(RevealedPlatform.FACEBOOK)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_facebook)
      button.visibility = View.GONE
    }
    if (!PlatformFilter.filter(RevealedPlatform.VK)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_vk)
      button.visibility = View.GONE
    }
    if (!PlatformFilter.filter(RevealedPlatform.LINE)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_line)
      button.visibility = View.GONE
    }

    // The recommended platform's layout has its own input and "next" button
    when (GameKitBridge.remoteConfig.recommendLoginPlatform) {
      // This branch must match the layout inflated in onCreateView, because it looks up
      // gamekit_phonenumber and gamekit_next there. The config value is read twice, and both reads
      // need to agree.
      RevealedPlatform.PHONE -> {
        // In this layout the email entry is a LinearLayout, while in the other two layouts the
        // phone entry is a plain Button.
        if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
          val linearLayout =
            requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_email)
          linearLayout.visibility = View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.gamekit_next).setOnClickListener {
          // Forwards the number and country code exactly as typed; this screen makes no check on
          // them.
          gameKitFragmentLoginActivity.toLoginPhone(
            requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).phoneNumber,
            requireView().findViewById<PhoneNumberView>(R.id.gamekit_phonenumber).countryCode
          )
        }
      }
      RevealedPlatform.EMAIL -> {
        if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
          val button = requireView().findViewById<Button>(R.id.gamekit_login_with_phone)
          button.visibility = View.GONE
        }
        requireView().findViewById<AppCompatButton>(R.id.gamekit_next).setOnClickListener {
          val editText = requireView().findViewById<AppCompatEditText>(R.id.gamekit_input_email)
          // The email text is passed on untrimmed and unchecked.
          gameKitFragmentLoginActivity.toLoginEmail(editText.text.toString())
        }
      }
      else -> {
        // The general layout gets no next listener here. Only the phone and email entries are
        // filtered in this branch, since the social buttons were handled above.
        if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
          val button = requireView().findViewById<Button>(R.id.gamekit_login_with_phone)
          button.visibility = View.GONE
        }
        if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
          val linearLayout =
            requireView().findViewById<LinearLayout>(R.id.gamekit_login_with_email)
          linearLayout.visibility = View.GONE
        }
      }
    }
  }

}
