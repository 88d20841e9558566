/*
 * Runs a screen that connects an email address or phone number to the player and returns the
 * outcome to its launcher as a ThirdInfo. startSelf sends the platform's ordinal, and onCreate
 * maps it back and sets up the notice, toolbar and bind-mode LoginView. On success the listener
 * fills thirdInfo. It then returns that result at once or, if a password is still needed, opens
 * GameKitSetPasswordActivity and returns it when that screen comes back. Pressing back returns a
 * cancel result.
 */
package games.damo.gamekit.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import com.velvanor.sdk.R
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.entity.ThirdInfo
import games.damo.gamekit.android.utils.Constant
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.RevealedPlatform

class GameKitBindActivity : GameKitBaseActivity() {
    /**
     * Whatever result the set-password screen sends, this forwards the thirdInfo filled in before
     * that screen was launched and closes this screen; when thirdInfo is null nothing happens.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        thirdInfo?.let {
            setResult(it)
            finish()
        }
    }

    private var revealedPlatform: RevealedPlatform? = null
    /**
     * Outcome of the latest bind attempt; it stays null until the listener reports success or
     * failure.
     */
    private var thirdInfo: ThirdInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.gamekit_bind)

        // A missing extra reads as ordinal 0; an ordinal outside values() throws.
        revealedPlatform =
            RevealedPlatform.values()[intent.getIntExtra(REVEALED_PLATFORM_TYPE, 0)]
        // Only EMAIL and PHONE set up the screen; any other platform leaves the default layout and
        // LoginView type.
        if (revealedPlatform == RevealedPlatform.EMAIL) {
            findViewById<AppCompatTextView>(R.id.gamekit_bind_notice).text = getString(R.string.gamekit_detail_connect_email)
            val subtitle = getString(R.string.gamekit_connect_email)

            initializeToolBar(subtitle, null)
            findViewById<LoginView>(R.id.gamekit_bind_loginview).setUIType(
                LoginView.BehaviorType.BIND,
                LoginView.PlatformType.EMAIL_CODE
            )
        } else if (revealedPlatform == RevealedPlatform.PHONE) {
            findViewById<AppCompatTextView>(R.id.gamekit_bind_notice).text = getString(R.string.gamekit_detail_connect_phone)
            val subtitle = getString(R.string.gamekit_connect_phone)

            initializeToolBar(subtitle, null)
            findViewById<LoginView>(R.id.gamekit_bind_loginview).setUIType(
                LoginView.BehaviorType.BIND,
                LoginView.PlatformType.PHONE_CODE
            )
        }

        findViewById<LoginView>(R.id.gamekit_bind_loginview).setBindListener(object : LoginView.SubmitListener<Player> {
            // Shows the blocking overlay before the request; eventually hides it again.
            override fun prepare() = isShowLoadingOverlay(true)

            override fun then(t: Player) {
                if (revealedPlatform == RevealedPlatform.PHONE) {
                    // Created as FAIL with an empty message, then overwritten field by field into
                    // a SUCCESS result carrying the phone, player id and token.
                    thirdInfo = ThirdInfo(RevealedPlatform.PHONE, Constant.FAIL, "")
                    thirdInfo!!.message = "Connect Phone success"
                    thirdInfo!!.name = t.phone
                    thirdInfo!!.type = Constant.SUCCESS
                    thirdInfo!!.id = t.playerId
                    thirdInfo!!.token = t.playerToken

                    if (t.shouldSetPassword) {
                        // The phone is sent as one string, area code and number joined by a space:
                        // "86" and "123" give "86 123".
                        val (areaCode, number) = findViewById<LoginView>(R.id.gamekit_bind_loginview).getPhone()
                        GameKitSetPasswordActivity.startSelf(
                            launcher,
                            this@GameKitBindActivity,
                            BaseGameKit.VerificationCodeType.PHONE_CONNECT,
                            findViewById<LoginView>(R.id.gamekit_bind_loginview).getVerificationCode(),
                            "$areaCode $number"
                        )
                    } else thirdInfo?.let {
                        setResult(it)
                        finish()
                    }
                } else {
                    // Any platform other than PHONE is reported as EMAIL here.
                    thirdInfo = ThirdInfo(RevealedPlatform.EMAIL, Constant.FAIL, "")
                    thirdInfo!!.message = "Connect Email success"
                    thirdInfo!!.name = t.email
                    thirdInfo!!.type = Constant.SUCCESS
                    thirdInfo!!.id = t.playerId
                    thirdInfo!!.token = t.playerToken

                    if (t.shouldSetPassword) {
                        GameKitSetPasswordActivity.startSelf(
                            launcher,
                            this@GameKitBindActivity,
                            BaseGameKit.VerificationCodeType.EMAIL_CONNECT,
                            findViewById<LoginView>(R.id.gamekit_bind_loginview).getVerificationCode(),
                            findViewById<LoginView>(R.id.gamekit_bind_loginview).getEmail()
                        )
                    } else thirdInfo?.let {
                        setResult(it)
                        finish()
                    }
                }
            }

            // Only records a FAIL ThirdInfo; no result is set and the screen stays open for
            // another try. A null message gives the text "null".
            override fun otherwise(throwable: Throwable) {
                thirdInfo = if (revealedPlatform == RevealedPlatform.PHONE) {
                    ThirdInfo(RevealedPlatform.PHONE, Constant.FAIL, throwable.message + "")
                } else {
                    ThirdInfo(RevealedPlatform.EMAIL, Constant.FAIL, throwable.message + "")
                }

                thirdInfo!!.type = Constant.FAIL
                thirdInfo!!.message = "${throwable.message}"
            }

            override fun eventually() {
                // Posted to the UI thread, so the overlay is hidden there whatever thread calls
                // eventually.
                runOnUiThread { isShowLoadingOverlay(false) }
            }

        })
    }

    private fun setResult(thirdInfo: ThirdInfo) {
        // ThirdInfo.type doubles as the result code, and the object travels under the "data" extra
        // key.
        setResult(thirdInfo.type, Intent().putExtra("data", thirdInfo))
    }

    /**
     * Replaces any earlier result with CANCEL, even after a successful bind; non-PHONE platforms
     * are reported as EMAIL.
     */
    override fun onBackPressed() {
        // The result has to be set before the activity finishes
        if (revealedPlatform == RevealedPlatform.PHONE) {
            setResult(ThirdInfo(RevealedPlatform.PHONE, Constant.CANCEL, "User cancel"))
        } else {
            setResult(ThirdInfo(RevealedPlatform.EMAIL, Constant.CANCEL, "User cancel"))
        }

        super.onBackPressed()
    }

    companion object {
        /**
         * Intent extra key shared by startSelf and onCreate.
         */
        private const val REVEALED_PLATFORM_TYPE = "platformType"

        /**
         * Launches through the caller's launcher, so the ThirdInfo result arrives in that
         * launcher's callback.
         */
        fun startSelf(launcher: ActivityResultLauncher<Intent>, activity: Activity, platform: RevealedPlatform?) {
            launcher.launch(Intent(activity, GameKitBindActivity::class.java)
                .putExtra(REVEALED_PLATFORM_TYPE, platform?.ordinal)
            )
        }
    }
}
