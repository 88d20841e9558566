/*
 * Declares two purchase event constants, PURCHASED and DELIVERED, carrying no extra data.
 */
package games.damo.gamekit.payment.entities

enum class PurchaseEvent {
    PURCHASED,
    DELIVERED,
}
