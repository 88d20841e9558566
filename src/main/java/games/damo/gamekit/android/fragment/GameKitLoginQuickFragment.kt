/*
 * Builds the quick-login screen, whose login choice buttons are pruned to the platforms that
 * PlatformFilter allows. onViewCreated always hides the back and close icons and then calls
 * filter(). filter() checks eight RevealedPlatform values one at a time and sets GONE on the
 * matching button for each platform the filter rejects. No click listeners are set in this
 * fragment; it only decides which buttons stay visible.
 */
package games.damo.gamekit.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.velvanor.sdk.R

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity
import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.android.view.IconFontTextView
import games.damo.gamekit.entities.RevealedPlatform

class GameKitLoginQuickFragment : GameKitBaseFragment() {
  /**
   * Set in onCreate from the host activity; the cast there throws if the host is not a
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
    return inflater.inflate(R.layout.gamekit_login_fragment_quick, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Unlike the phone and select screens, this one ignores isBack and always hides both
    // navigation icons.
    val back = requireView().findViewById<IconFontTextView>(R.id.gamekit_back)
    back.visibility = View.GONE
    val close = requireView().findViewById<IconFontTextView>(R.id.gamekit_close)
    close.visibility = View.GONE
    filter()
  }
  /**
   * Each check is independent. A false result from PlatformFilter.filter hides only that
   * platform's button, and a true result leaves the button as the layout inflated it. If all eight
   * platforms are rejected, none of these eight buttons remains visible.
   */
  private fun filter() {
    if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_regist_with_phone)
      button.visibility = View.GONE
    }
    if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_with_email)
      button.visibility = View.GONE
    }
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
    if (!PlatformFilter.filter(RevealedPlatform.WECHAT)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_wx)
      button.visibility = View.GONE
    }
    // TENCENT maps to the button with the qq id, just as WECHAT above maps to the wx id.
    if (!PlatformFilter.filter(RevealedPlatform.TENCENT)) {
      val button = requireView().findViewById<Button>(R.id.gamekit_login_style_selector_qq)
      button.visibility = View.GONE
    }
  }
}
