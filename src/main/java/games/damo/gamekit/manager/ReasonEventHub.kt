/*
 * Keeps handlers in the order they were added and calls each one on every posted event. A handler
 * that throws is logged as a warning, and the remaining handlers still run.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.logging.mwarning

class ReasonEventHub<T: BaseEvent> {

    private val handlers: MutableList<(T)->Unit> = mutableListOf()

    fun post(event: T) {
        for (function in handlers) {
            try {
                function(event)
            } catch (e: Throwable) {
                mwarning("Event handler of [${event.name}] throws error: $e")
            }
        }
    }

    /**
     * Adding the same lambda twice makes it run twice per post.
     */
    fun add(run: (T) -> Unit) {
        this.handlers.add(run)
    }
}
