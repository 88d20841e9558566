/*
 * Lists subscription providers, each paired with its raw string form.
 */
package games.damo.gamekit.entities

enum class SubscribeType(val raw: String) {
    FIREBASE("firebase");
}
