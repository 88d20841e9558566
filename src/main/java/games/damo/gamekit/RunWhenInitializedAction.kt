/*
 * Runs a block once the kit is initialized. The block runs at once if the kit is ready, after
 * starting `tryInit` if no initialization has begun, or behind an initialization already running.
 */
package games.damo.gamekit

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

// 在 SDK 初始化完成之前调用的接口会被延迟到初始化之后执行.
internal class RunWhenInitializedAction(
    private val kit: BaseGameKit,
    val block: () -> PromiseInterface<*>,
) : () -> PromiseInterface<*> {
    override fun invoke(): PromiseInterface<*> {
        if (kit.initialized) {
            return block.invoke()
        } else if (!kit.initializing && !kit.initialized) {
            // No initialization has begun: a fresh promise is returned, the success handler later
            // runs `block` into it, and a failed init rejects it.
            val promise = Promise<Any?>()
            kit.tryInit().then(RunWhenInitializedSuccess(this, promise)).otherwise(RunWhenInitializedFailure(promise))
            return promise
        } else {
            // Initialization is in progress: the block is queued on `postInitTaskQueue`, and that
            // queue's promise is returned.
            @Suppress("UNCHECKED_CAST")
            return kit.postInitTaskQueue.addAsyncTask(block as () -> PromiseInterface<Any?>)
        }
    }
}
