/*
 * Reacts to each stage of the login view's submission. prepare shows the loading overlay and
 * eventually hides it again on the UI thread. A successful login resolves the shared login promise
 * with the player, then either opens the set-password screen or shows a success toast and closes
 * the login activity. A failure is only logged here.
 */
package games.damo.gamekit.android.activity

import com.velvanor.sdk.R
import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.entities.Player
import games.damo.gamekit.logging.mdebug

class GameKitLoginActivityShowUIByTypeClosure(private val activity: GameKitLoginActivity): LoginView.SubmitListener<Player> {
    override fun prepare() {
        mdebug("gamekit_login_select_loginview prepare")
        activity.isShowLoadingOverlay(true)

    }

    override fun then(t: Player) {
        mdebug("then $t")
        if (t.shouldSetPassword) {
            // The promise is resolved before password setup starts, so the caller gets the player
            // even if setup is never completed.
            GameKitLoginActivity.activityPromise.resolve(t)
            // The pair returned by getPhone is joined with a single space and passed along with
            // the entered verification code.
            activity.findViewById<LoginView>(R.id.gamekit_login_select_loginview).getPhone().let {
                GameKitSetPasswordActivity.startSelf(
                    activity.setPasswordLauncher, activity, BaseGameKit.VerificationCodeType.PHONE_LOGIN,
                    activity.findViewById<LoginView>(R.id.gamekit_login_select_loginview).getVerificationCode(),"${it.first} ${it.second}")
            }
        } else {
            ToastUtil.showL(R.string.gamekit_login_success)
            GameKitLoginActivity.activityPromise.resolve(t)
            activity.finish()
        }
    }

    override fun otherwise(throwable: Throwable) {
        // Nothing else happens here; eventually still removes the overlay afterwards.
        mdebug("otherwise $throwable")
    }

    override fun eventually() {
        // This is posted to the UI thread because eventually may be called from a background
        // thread.
        activity.runOnUiThread {
            activity.isShowLoadingOverlay(false)
        }
    }
}
