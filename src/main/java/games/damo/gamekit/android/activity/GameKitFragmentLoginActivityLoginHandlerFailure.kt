/*
 * A stateless singleton used as a login failure callback. It logs the throwable under
 * LoginView.TAG and shows a toast for three recognised failure reasons. Any other throwable is
 * only logged, and the promise argument is never read.
 */
package games.damo.gamekit.android.activity

import com.velvanor.sdk.R

import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.android.view.LoginView
import games.damo.gamekit.entities.Player
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.reasons.CredentialMismatchReason
import games.damo.gamekit.reasons.UserNotExistReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason
import games.damo.gamekit.utils.PromiseInterface

internal object GameKitFragmentLoginActivityLoginHandlerFailure : (PromiseInterface<Player>, Throwable) -> Unit {
    override fun invoke(promise: PromiseInterface<Player>, throwable: Throwable) {
        mdebug("${LoginView.TAG} ->loginHandlerResult otherwise ${throwable}")
        // A missing account, a bad verification code and mismatched credentials each have their
        // own toast text.
        if (throwable is UserNotExistReason) {
            ToastUtil.showL(R.string.gamekit_reason_account_unexist)
        } else if (throwable is VerificationCodeInvalidReason) {
            ToastUtil.showL(R.string.gamekit_code_error)
        } else if (throwable is CredentialMismatchReason) {
            ToastUtil.showL(R.string.gamekit_Incorrect_info)
        }
    }
}
