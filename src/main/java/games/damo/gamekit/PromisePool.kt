package games.damo.gamekit

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs [tasks] all at once; [start]'s promise resolves when every task's promise resolves, and is rejected with the
 * first failure.
 */
class PromisePool(private vararg val tasks: () -> PromiseInterface<*>) {

    fun start(): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        val remaining = AtomicInteger(tasks.size)
        if (tasks.isEmpty()) promise.resolve(Unit)
        tasks.forEach { task ->
            try {
                task().then { if (remaining.decrementAndGet() == 0) promise.resolve(Unit) }
                    .otherwise { e: Throwable -> promise.reject(e) }
            } catch (e: Throwable) {
                promise.reject(e)
            }
        }
        return promise
    }
}
