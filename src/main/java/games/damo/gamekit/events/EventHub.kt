package games.damo.gamekit.events

import games.damo.gamekit.logging.mwarning
import java.util.concurrent.CopyOnWriteArrayList

/** Delivers each event [notify]'d to every handler added with [then], in the order they were added. */
class EventHub<T> {

    private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

    fun then(handler: (T) -> Unit) {
        handlers.add(handler)
    }

    fun notify(event: T) {
        handlers.forEach {
            try {
                it(event)
            } catch (e: Throwable) {
                mwarning("Event handler of [$event] throws error: $e")
            }
        }
    }
}
