/*
 * A promise that starts a detect action on the target as soon as it is built. It resolves with the
 * string list that the action's callback supplies. await waits on the promise first and then on
 * the action's own Waitable.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Waitable

class NetworkDetectPromise(
    detectTarget: String,
    runDetectAction: (String, (List<String>) -> Unit) -> Waitable
) : Promise<List<String>>() {

    private val asyncReq: Waitable = runDetectAction(detectTarget) { it ->
        mdebug("[runDetectAction] $it")
        this@NetworkDetectPromise.resolve(it)
    }

    override fun await() {
        super.await()
        this.asyncReq.await()
    }
}
