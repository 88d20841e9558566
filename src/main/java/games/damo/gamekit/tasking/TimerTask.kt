/*
 * Wraps a callback that runs on every call for CYCLE tasks and only on the first call for ONCE
 * tasks; interval is stored but not read here.
 */
package games.damo.gamekit.tasking

class TimerTask(
        val type: TimerTaskType,
        val run: () -> Unit
) {

    var interval = 10
    private var isFinished = false

    fun run() {
        when(type) {
            TimerTaskType.CYCLE -> {
                run.invoke()
            }

            TimerTaskType.ONCE -> {
                if (isFinished) {
                    return
                }
                run.invoke()
                isFinished = true
            }
        }
    }
}
