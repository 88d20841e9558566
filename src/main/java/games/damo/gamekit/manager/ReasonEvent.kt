/*
 * Wraps a failure reason in an event named reason-event.
 */
package games.damo.gamekit.manager

class ReasonEvent(val reason: Throwable): BaseEvent("reason-event")
