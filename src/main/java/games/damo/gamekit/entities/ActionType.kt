/*
 * Enumerates action timing choices, each constant paired with a fixed string value.
 */
package games.damo.gamekit.entities

enum class ActionType(val value: String) {
    IMMEDIATELY("immediately"),
    X_MIN_LATER("5-min-later")
}
