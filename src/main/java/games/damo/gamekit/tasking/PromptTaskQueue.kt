/*
 * Runs promise-returning tasks one at a time, letting a task whose level sorts earlier jump ahead
 * of, or interrupt, the one in progress. executeAsyncTask wraps the caller's work in a PromptTask,
 * places it in executingQueue or blockQueue, then calls execute, which picks work through
 * matchExecuteTask and doTask. Each task's completion callback calls next, which assumes the head
 * of executingQueue is the task that just ended. Tasks in executingQueue run before any in
 * blockQueue, which feeds executingQueue only once it is empty.
 */
package games.damo.gamekit.tasking

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class PromptTaskQueue {

    /**
     * Levels are compared by declaration order, so FORCED sorts below INTERACTION; weight is not
     * read in this file.
     */
    enum class TaskLevel(val weight: Int) {
        FORCED(0),
        INTERACTION(1)
    }

    enum class TaskStatus(val value: String) {
        EXECUTING("executing"),
        PENDING("pending"),
        FAILED("failed")
    }

    /**
     * doTask moves status from PENDING to EXECUTING; reset puts it back to PENDING so doTask would
     * run it again.
     */
    class PromptTask(var level: TaskLevel, var run: () -> Unit) {
        var status: TaskStatus = TaskStatus.PENDING

        fun reset(){
            status = TaskStatus.PENDING
        }
    }

    private val queue = ArrayList<PromptTask>()
    private val blockQueue = ArrayList<PromptTask>()
    private val executingQueue = ArrayList<PromptTask>()

    private var currentTask: PromptTask? = null
    private var isExecuting = false
    private var isForceDone = false

    /**
     * Runs the block at once and returns its value, bypassing the queues and their state.
     */
    fun <T> executeSyncTask(task: () -> T): T {
        return task.invoke()
    }

    fun <T> executeAsyncTask(level: TaskLevel, task: () -> PromiseInterface<T>): PromiseInterface<T> {
        val promise = Promise<T>()
        addAsyncTask(level = level, task = task).takeDelegation(promise)
        execute()

        return promise
    }

    private fun  <T> addAsyncTask(
        level: TaskLevel, task: () -> PromiseInterface<T>
    ): PromiseInterface<T> {

        val promise = Promise<T>()
        // The wrapper settles promise from the task's outcome and, on success or failure alike,
        // calls next to advance the queue.
        val nextTask = PromptTask(level) {
            task.invoke().then({ _, any ->
                promise.resolve(any as T)
            }).otherwise({ _, any ->
                promise.reject(any)
            }).eventually({
                next()
            })
        }

        if (currentTask != null) {
            // A task with a lower level value preempts the one currently running
            if (nextTask.level < currentTask!!.level) {
                taskDebug("[PromptTaskQueue]: executing add at 0")
                executingQueue.add(0, nextTask)
                // Lets execute start this task although isExecuting is still true; the interrupted
                // task stays at index 1 with status EXECUTING.
                isForceDone = true
            } else {
                if (blockQueue.isNotEmpty()) {
                    // Example: current FORCED, block head INTERACTION, new FORCED; it is not below
                    // the current level but is below the block head, so it joins executingQueue
                    // and runs before every block task.
                    if (nextTask.level < blockQueue.first().level) {
                        taskDebug("[PromptTaskQueue]: executing add at last")
                        executingQueue.add(nextTask)
                    } else {
                        taskDebug("[PromptTaskQueue]: block add at 0")
                        blockQueue.add(nextTask)
                    }
                } else {
                    taskDebug("[PromptTaskQueue]: block add")
                    blockQueue.add(nextTask)
                }
            }
        } else {
            taskDebug("[PromptTaskQueue]: block add")
            blockQueue.add(nextTask)
        }

        return promise
    }

    private fun execute() {
        // Without a pending preemption, a running queue advances itself through next, so a second
        // start is skipped.
        if (isExecuting && !isForceDone) {
            return
        }
        isForceDone = false
        isExecuting = true
        taskDebug("[PromptTaskQueue]: execute")
        matchExecuteTask()
    }

    internal fun next() {
        taskDebug("[PromptTaskQueue]: next")
        executingQueue.removeAt(0)
        currentTask = null
        matchExecuteTask()
    }

    private fun matchExecuteTask() {
        taskDebug("[PromptTaskQueue]: matchTask")
        if (executingQueue.isNotEmpty()) {
            taskDebug("[PromptTaskQueue]: do executing first")
            doTask(executingQueue.first())
        } else if (blockQueue.isNotEmpty()) {
            taskDebug("[PromptTaskQueue]: do block first")
            val task = blockQueue.first()
            // The promoted task is placed at the head of executingQueue so next removes it when it
            // ends.
            executingQueue.add(task)
            blockQueue.removeAt(0)
            doTask(task)
        } else {
            taskDebug("[PromptTaskQueue]: queue end")
            currentTask = null
            isExecuting = false
        }
    }

    private fun doTask(task: PromptTask) {
        currentTask = task
        taskDebug("[PromptTaskQueue]: current status = ${currentTask!!.status}")
        when(task.status) {
            TaskStatus.PENDING -> {
                try {
                    taskDebug("[PromptTaskQueue]: currentTask is pending")
                    currentTask!!.status = TaskStatus.EXECUTING
                    currentTask!!.run.invoke()
                } catch (e: Throwable) {
                    // A task that throws before returning its promise is dropped so the queue
                    // keeps moving.
                    next()
                }
            }
            // A preempted task is reached here once the forcing task ends; it is not rerun, and
            // its own completion callback later calls next.
            TaskStatus.EXECUTING -> {
                taskDebug("[PromptTaskQueue]: currentTask is executing")
            }
            else -> {
                // Any other status is skipped by advancing straight to the next task.
                next()
            }
        }
    }

    private fun taskDebug(message: String) {

    }
}
