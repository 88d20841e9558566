/*
 * Serializable record of one order's progress: purchase and delivery statuses both start as
 * PENDING, and the channel order and product ids start empty until set.
 */
package games.damo.gamekit.payment.entities

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseResult(var orderId: String) {

    var purchaseStatus: PurchaseStatus = PurchaseStatus.PENDING
    var deliveryStatus: DeliveryStatus = DeliveryStatus.PENDING

    var channelOrderId: String = ""
    var productId: String = ""
}
