/*
 * Runs tasks on two separate java.util.Timer threads, each task starting at once and repeating
 * every 10 seconds.
 */
package games.damo.gamekit.utils

import java.util.Timer
import java.util.TimerTask

class JvmTimerEngine(): TimerEngine {
    // 时间引擎
    private var timer = Timer()
    // 调度引擎
    private var scheduleTimer: Timer = Timer()
    override fun suspend() {
        // A cancelled Timer cannot accept new tasks and resume does nothing, so event after
        // suspend throws IllegalStateException.
        this.timer.cancel()
    }

    override fun resume() {

    }

    override fun cancel() {
        this.timer.cancel()
        this.scheduleTimer.cancel()
    }

    override fun event(task: () -> Unit) {
        this.timer.schedule(object : TimerTask() {
            override fun run() {
                task()
            }
        }, 0, 10000)
    }

    override fun schedule(task: () -> Unit) {
        this.scheduleTimer.schedule(object : TimerTask() {
            override fun run() {
                task()
            }
        }, 0, 10000)
    }
}
