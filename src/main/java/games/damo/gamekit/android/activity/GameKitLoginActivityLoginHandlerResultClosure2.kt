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

internal class GameKitLoginActivityLoginHandlerResultClosure2(private val activity: GameKitLoginActivity) :
    Function2<PromiseInterface<Player>, Throwable, Unit> {
    override fun invoke(p1: PromiseInterface<Player>, p2: Throwable) {
        mdebug("otherwise $p2")
        GlobalScope.launch(Dispatchers.Main) {
            when(p2)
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
                    activity.loginFail()
                }
            }
        }
    }
}
