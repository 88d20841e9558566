package games.damo.gamekit.utils

import games.damo.gamekit.utils.PromiseInterface.PromiseState

/**
 * A thread-safe promise. [await] waits for the work it was made for ([waitFor]), if any; [BlockablePromise] blocks until
 * it is settled.
 */
open class Promise<T>(private val waitFor: Waitable? = null) : Waitable(), PromiseInterface<T> {

    private val lock = Any()
    @Volatile
    private var currentState = PromiseState.PENDING
    private var value: T? = null
    private var error: Throwable? = null
    private var callbacks: MutableList<() -> Unit>? = mutableListOf()

    /** A promise that waits for [waitFor]'s work. */
    constructor(waitFor: PromiseInterface<*>) : this(object : Waitable() {
        override fun await() = waitFor.await()
    })

    /** Runs [executor] at once with this promise's resolve and reject; a throw rejects it. */
    constructor(executor: (resolve: (T) -> Unit, reject: (Throwable) -> Unit) -> Unit) : this(null as Waitable?) {
        try {
            executor({ resolve(it) }, { reject(it) })
        } catch (e: Throwable) {
            reject(e)
        }
    }

    override val state: PromiseState
        get() = currentState

    override fun resolve(result: T) {
        settle(PromiseState.FULFILLED, result, null)
    }

    override fun reject(reason: Throwable) {
        settle(PromiseState.REJECTED, null, reason)
    }

    override fun cancel() {
        synchronized(lock) {
            if (currentState != PromiseState.PENDING) return
            currentState = PromiseState.CANCELLED
            callbacks = null
        }
    }

    private fun settle(newState: PromiseState, result: T?, reason: Throwable?) {
        val toRun: List<() -> Unit>
        synchronized(lock) {
            if (currentState != PromiseState.PENDING) return
            value = result
            error = reason
            currentState = newState
            toRun = callbacks ?: emptyList()
            callbacks = null
        }
        toRun.forEach { it() }
    }

    /** Runs [callback] once settled: at once when it already is. */
    private fun whenSettled(callback: () -> Unit) {
        synchronized(lock) {
            if (currentState == PromiseState.PENDING) {
                callbacks!!.add(callback)
                return
            }
            if (currentState == PromiseState.CANCELLED) return
        }
        callback()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <R> derive(onFulfilled: (derived: Promise<R>, value: T) -> Unit): PromiseInterface<R> {
        val derived = Promise<R>()
        whenSettled {
            if (currentState == PromiseState.FULFILLED) {
                try {
                    onFulfilled(derived, value as T)
                } catch (e: Throwable) {
                    derived.reject(e)
                }
            } else {
                derived.reject(error!!)
            }
        }
        return derived
    }

    override fun <R> then(onFulfilled: (T) -> R): PromiseInterface<R> =
        derive { derived, v -> derived.resolve(onFulfilled(v)) }

    override fun <R> then(onFulfilled: (Rejectable, T) -> R): PromiseInterface<R> =
        derive { derived, v -> derived.resolve(onFulfilled(derived, v)) }

    override fun then(promise: Promise<T>): PromiseInterface<T> = takeDelegation(promise)

    override fun otherwise(onRejected: (Throwable) -> Unit): PromiseInterface<T> =
        otherwise { _: PromiseInterface<T>, e: Throwable -> onRejected(e) }

    @Suppress("UNCHECKED_CAST")
    override fun otherwise(onRejected: (PromiseInterface<T>, Throwable) -> Unit): PromiseInterface<T> {
        val derived = Promise<T>()
        whenSettled {
            if (currentState == PromiseState.FULFILLED) {
                derived.resolve(value as T)
            } else {
                try {
                    onRejected(this, error!!)
                    derived.reject(error!!)
                } catch (e: Throwable) {
                    derived.reject(e)
                }
            }
        }
        return derived
    }

    @Suppress("UNCHECKED_CAST")
    override fun eventually(block: () -> Unit): PromiseInterface<T> {
        val derived = Promise<T>()
        whenSettled {
            try {
                block()
                if (currentState == PromiseState.FULFILLED) derived.resolve(value as T) else derived.reject(error!!)
            } catch (e: Throwable) {
                derived.reject(e)
            }
        }
        return derived
    }

    @Suppress("UNCHECKED_CAST")
    override fun takeDelegation(target: Promise<T>): PromiseInterface<T> {
        whenSettled {
            if (currentState == PromiseState.FULFILLED) target.resolve(value as T) else target.reject(error!!)
        }
        return target
    }

    @Throws(InterruptedException::class)
    override fun await() {
        waitFor?.await()
    }

    companion object {
        fun <T> resolvedPromise(value: T): Promise<T> = Promise<T>().apply { resolve(value) }

        fun <T> rejectedPromise(reason: Throwable): Promise<T> = Promise<T>().apply { reject(reason) }
    }
}
