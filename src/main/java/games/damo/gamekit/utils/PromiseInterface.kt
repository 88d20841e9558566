package games.damo.gamekit.utils

/**
 * The result of an asynchronous SDK call: settled once, by [resolve] or [reject]; the callbacks run when it is settled
 * (at once when it already is), in the order they were added.
 */
interface PromiseInterface<T> : Rejectable {

    enum class PromiseState { PENDING, FULFILLED, REJECTED, CANCELLED }

    val state: PromiseState

    fun resolve(result: T)

    override fun reject(reason: Throwable)

    /** A promise of [onFulfilled]'s value; a rejection of this one, or a throw in [onFulfilled], rejects it. */
    fun <R> then(onFulfilled: (T) -> R): PromiseInterface<R>

    /** As `then`, the callback also gets the derived promise to reject it. */
    fun <R> then(onFulfilled: (Rejectable, T) -> R): PromiseInterface<R>

    /** Hands this promise's outcome on to [promise]. */
    fun then(promise: Promise<T>): PromiseInterface<T>

    /** Runs [onRejected] on a rejection; the returned promise settles as this one, after the callback. */
    fun otherwise(onRejected: (Throwable) -> Unit): PromiseInterface<T>

    fun otherwise(onRejected: (PromiseInterface<T>, Throwable) -> Unit): PromiseInterface<T>

    /** Runs [block] after either outcome. */
    fun eventually(block: () -> Unit): PromiseInterface<T>

    /** Hands this promise's value or rejection on to [target]. */
    fun takeDelegation(target: Promise<T>): PromiseInterface<T>

    @Throws(InterruptedException::class)
    fun await()

    fun cancel()
}
