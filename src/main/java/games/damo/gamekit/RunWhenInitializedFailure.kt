/*
 * Rejects the deferred task's promise with the initialization error, without running the held
 * block.
 */
package games.damo.gamekit

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class RunWhenInitializedFailure(private val promise: Promise<Any?>) :
    (PromiseInterface<*>, Throwable) -> Unit {
    override fun invoke(source: PromiseInterface<*>, error: Throwable) {
        promise.reject(error)
    }
}
