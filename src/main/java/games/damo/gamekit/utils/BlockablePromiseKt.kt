@file:JvmName("BlockablePromiseKt")

package games.damo.gamekit.utils

/**
 * 将 Promise 转换为 BlockablePromise 对象
 * @description 将 Promise 的结果委托给新建的 BlockablePromise 对象
 * @return BlockablePromise
 */
fun <T>PromiseInterface<T>.toBlockable(): BlockablePromise<T> {
    val blockablePromise = BlockablePromise<T>()
    // The source settles the new promise through delegation, so awaiting the returned promise
    // blocks until the source finishes.
    this.takeDelegation(blockablePromise)
    return blockablePromise
}
