/*
 * After initialization resolves, runs the action's held block and, through `takeDelegation`, lets
 * the block's promise settle the caller's promise.
 */
package games.damo.gamekit

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable

/**
 * 初始化成功后执行延迟的任务, 并将其结果委托给 [promise]
 *
 * @param promise
 */
internal class RunWhenInitializedSuccess(private val outer: RunWhenInitializedAction, private val promise: Promise<Any?>) :
    (Rejectable, Unit) -> PromiseInterface<Any?> {
    override fun invoke(rejectable: Rejectable, result: Unit): PromiseInterface<Any?> {
        // `block` returns `PromiseInterface<*>`; it is cast unchecked to `Any?` so that it can
        // delegate to `Promise<Any?>`.
        @Suppress("UNCHECKED_CAST")
        return (outer.block.invoke() as PromiseInterface<Any?>).takeDelegation(promise)
    }
}
