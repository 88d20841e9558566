/*
 * Handles a failed login by switching to the main thread, where it shows a specific toast for a
 * missing account or a credential mismatch. In every case it then calls loginFail on the owning
 * login activity. The promise argument is not used.
 */
package games.damo.gamekit.android.activity

import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.Player
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.CredentialMismatchReason
import games.damo.gamekit.reasons.UserNotExistReason
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class GameKitLoginActivityLoginHandlerResultFailure(private val activity: GameKitLoginActivity) :
    Function2<PromiseInterface<Player>, Throwable, Unit> {
    override fun invoke(promise: PromiseInterface<Player>, throwable: Throwable) {
        mdebug("otherwise $throwable")
        // Toasts and activity calls must run on the UI thread, while the failure may be reported
        // on another thread.
        GlobalScope.launch(Dispatchers.Main) {
            when(throwable)
            {
                is UserNotExistReason -> {
                    ToastUtil.showL(R.string.gamekit_reason_account_unexist)
                    activity.loginFail()
                }
                is CredentialMismatchReason -> {
                    ToastUtil.showL(R.string.gamekit_Incorrect_info)
                    activity.loginFail()
                }
                else -> {
                    // Any other failure gets no toast, but loginFail is still called.
                    activity.loginFail()
                }
            }
        }
    }
}
