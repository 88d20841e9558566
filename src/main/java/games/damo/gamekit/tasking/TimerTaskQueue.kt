/*
 * Queues tasks and, once started, runs them off one repeating engine event. Each event adds 10 to
 * a shared counter and runs every queued task whose interval divides the counter evenly. The queue
 * is read again on every event, so a task added after execute is picked up on the next one.
 * execute may be called only once, while schedule hands a single task straight to the engine.
 */
package games.damo.gamekit.tasking

import games.damo.gamekit.utils.TimerEngine

/**
 * 时间循环任务队列，用于把多个类型的任务以时间的形式串起来执行。
 *
 * @property engine 时间循环引擎。
 */
class TimerTaskQueue(var engine: TimerEngine) {
    private val queue = mutableListOf<TimerTask>()

    /**
     * Simulated elapsed time, in steps of 10 per event; an interval of 30 fires on every third
     * event, and an interval of 25 fires at 50, 100 and so on, every fifth event.
     */
    private var number = 0

    private var started: Boolean = false

    /**
     * 添加一个循环执行的任务
     *
     * @param interval 时间间隔
     * @param task 执行的任务。以不带入参的高阶函数的形式传递
     * addCycleTask(10) {
     *      // 你的代码
     * }
     */
    fun addCycleTask(interval: Int = 10, task: () -> Unit) {
        queue.add(TimerTask(TimerTaskType.CYCLE, task).also {
            it.interval = interval
        })
    }

    /**
     * 添加一个定时执行的任务
     *
     * @param task 执行的任务
     */
    fun addTask(task: TimerTask) {
        queue.add(task)
    }

    /**
     * 开始执行任务。只能调用一次
     *
     */
    fun execute() {
        if (started) {
            throw IllegalStateException("Queue is already started")
        }

        started = true

        engine.event {
            number += 10
            for (it in queue) {
                // An interval of 0 makes this modulo throw an ArithmeticException inside the
                // event.
                if (number % it.interval == 0) {
                    it.run()
                }
            }
        }
        engine.resume()
    }

    /**
     * 定时执行一次任务
     *
     * @param task 执行的任务
     */
    fun schedule (task: () -> Unit) {
        engine.schedule { task() }
    }
}
