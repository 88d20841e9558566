/*
 * Failure handler for platform login: it rejects the caller's promise with the login error.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.reasons.AntiAddictionReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class LoginForPlatformFailure(private val promise: Promise<Player>) :
    (PromiseInterface<Unit>, Throwable) -> Unit {
    override fun invoke(source: PromiseInterface<Unit>, error: Throwable) {
        if (error is AntiAddictionReason) {
            // For an anti-addiction error, the prompt is shown first, and the rejection is
            // deferred to that prompt promise's `eventually` callback.
            PromptManager.promptAntiAddiction(error).eventually { promise.reject(error) }
        } else {
            promise.reject(error)
        }
    }
}
