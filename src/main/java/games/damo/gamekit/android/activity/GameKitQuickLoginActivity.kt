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

        private lateinit var activityPromise: Promise<Player>

        fun startSelf(activity: Activity): PromiseInterface<Player> {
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

    fun buttonOnClick(v: View) {
        when (v.id) {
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

        if (!PlatformFilter.filter(RevealedPlatform.PHONE)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_mobile)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.EMAIL)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_email)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.GOOGLE)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_google)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.FACEBOOK)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_facebook)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.VK)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_vk)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.LINE)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_line)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.WECHAT)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_wx)
            bt1.visibility = View.GONE
        }

        if (!PlatformFilter.filter(RevealedPlatform.TENCENT)) {
            val bt1 = findViewById<Button>(R.id.gamekit_login_style_selector_qq)
            bt1.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
    }
}
