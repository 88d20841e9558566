/*
 * Two owners, SDK or game, each tied to a lowercase string.
 */
package games.damo.gamekit.entities

enum class InChargeBy(val value: String) {
    SDK("sdk"),
    GAME("game")
}
