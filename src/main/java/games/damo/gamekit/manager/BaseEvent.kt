/*
 * Gives each event subtype a name that is fixed at construction.
 */
package games.damo.gamekit.manager

abstract class BaseEvent(val name: String)
