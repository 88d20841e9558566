package games.damo.gamekit.utils

/** The engine's clock: [event] tasks run on every tick, [schedule] tasks on the schedule timer. */
interface TimerEngine {
    fun suspend()
    fun resume()
    fun cancel()
    fun event(task: () -> Unit)
    fun schedule(task: () -> Unit)
}
