/*
 * Collects tasks and, once execute is called, runs them strictly in order, each starting only
 * after the previous one calls next. Every task is stored as a SyncTask pairing its runner with a
 * fail callback that rejects the caller's promise. executionPromise resolves when next finds the
 * queue empty and is rejected through failRest when a task throws or an async task is rejected.
 */
package games.damo.gamekit.tasking

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class SequentialTaskQueue {
    private var started = false
    private val queue = mutableListOf<SyncTask>()

    private val executionPromise = Promise<Unit>()

    fun <T> addTask(task: () -> T) : Promise<T> {
        val promise = Promise<T>()
        queue.add(SyncTask({
            // next runs only after a value is produced, so a throwing task reaches the catch in
            // next instead.
            promise.resolve(task())
            next()
        }, { e -> promise.reject(e) }))

        return promise
    }

    fun <T> addAsyncTask(task: () -> PromiseInterface<T>) : PromiseInterface<T> {
        val promise = Promise<T>()
        queue.add(SyncTask({
                task().then({ _, any ->
                    promise.resolve(any as T)
                    next()
                }).otherwise({ _, any ->
                    promise.reject(any)
                    failRest(any)
                })
        }, { e -> promise.reject(e) }))
        return promise
    }

    fun execute(): PromiseInterface<Unit> {
        if (started) {
            throw IllegalStateException("Queue is already started")
        }
        started = true
        next()
        return executionPromise
    }

    internal fun next() {
        if (queue.isEmpty()) {
            executionPromise.resolve(Unit)
            return
        }

        val after = queue.first()
        queue.removeAt(0)
        try {
            after.run()
        } catch (e: Throwable) {
            after.fail(e)
            failRest(e)
        }
    }

    internal fun failRest(reason: Throwable) {
        queue.forEach {
            it.fail(reason)
        }
        executionPromise.reject(reason)
    }

    class SyncTask(val run: () -> Unit, val fail: (reason: Throwable) -> Unit)
}
