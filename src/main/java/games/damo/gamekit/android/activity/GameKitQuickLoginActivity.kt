/*
 * Presents a chooser of login methods and turns the chosen sign-in into one pending result for the
 * caller. startSelf stores a new Promise in a static field, launches the activity and returns that
 * promise. onCreate inflates the layout and hides the buttons that PlatformFilter rejects. A tap
 * hands off to GameKitLoginActivity for the matching platform, and the player it returns resolves
 * the stored promise before this screen finishes.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.velvanor.sdk.R

import games.damo.gamekit.android.utils.PlatformFilter
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class GameKitQuickLoginActivity : GameKitBaseActivity() {

    companion object {

        /**
         * Every instance shares this field, and each startSelf call replaces it, so an earlier
         * unsettled promise is never resolved by this class. Reading it before any startSelf call
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var activityPromise: Promise<Player>

        fun startSelf(activity: Activity): PromiseInterface<Player> {
            // The promise is created before startActivity so the field is set by the time the new
            // activity can handle a tap.
            activityPromise = Promise()

            val intent = Intent(activity, GameKitQuickLoginActivity::class.java)
            activity.startActivity(intent)

            return activityPromise
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gamekit_quick_play)
        filter()
    }

    /**
     * Maps the tapped view's id to a platform and opens GameKitLoginActivity for it. Each branch
     * resolves the shared promise with the returned player and then finishes, so this screen
     * closes only after a login hands back a player. A null player makes the !! throw and leaves
     * the promise unresolved. Unknown ids are ignored.
     */
    fun buttonOnClick(v: View) {
        when (v.id) {
            // The phone branch is the only one that passes extra arguments to startSelf. The other
            // branches use its defaults.
            R.id.gamekit_login_style_selector_mobile -> GameKitLoginActivity.startSelf(this, RevealedPlatform.PHONE, "", false, true).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            R.id.gamekit_login_style_selector_email -> GameKitLoginActivity.startSelf(this, RevealedPlatform.EMAIL).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            R.id.gamekit_login_style_selector_google -> GameKitLoginActivity.startSelf(this, RevealedPlatform.GOOGLE).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            R.id.gamekit_login_style_selector_facebook -> GameKitLoginActivity.startSelf(this, RevealedPlatform.FACEBOOK).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            R.id.gamekit_login_style_selector_vk -> GameKitLoginActivity.startSelf(this, RevealedPlatform.VK).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            R.id.gamekit_login_style_selector_line -> GameKitLoginActivity.startSelf(this, RevealedPlatform.LINE).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            // Unlike the selector buttons, the quick-play button signs in with the DEVICE
            // platform.
            R.id.gamekit_quick_play -> GameKitLoginActivity.startSelf(this, RevealedPlatform.DEVICE).then { _, player ->
                activityPromise.resolve(player!!)
                finish()
            }

            else -> {
            }
        }
    }

    // Hides the login buttons of platforms that are not enabled
    private fun filter() {
        val googleButton = findViewById<Button>(R.id.gamekit_login_style_selector_google)
        val googleButtonBackground = googleButton.background
        val alpha = googleButtonBackground.alpha

        // Each check runs on its own, so any mix of buttons can be hidden. View.GONE also removes
        // a hidden button's space from the layout.
        if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_mobile)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_email)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.GOOGLE)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_google)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.FACEBOOK)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_facebook)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.VK)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_vk)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.LINE)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_line)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.WECHAT)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_wx)
            button.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.TENCENT)) {
            val button = findViewById<Button>(R.id.gamekit_login_style_selector_qq)
            button.visibility = View.GONE
        }
    }

    /**
     * Left empty so the back key neither closes the chooser nor settles the caller's promise.
     */
    override fun onBackPressed() {
    }
}
