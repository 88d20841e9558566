/*
 * Fills in a PayOrder's delivery status and message from a status-check response and returns that
 * same order object, changed in place.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.DeliveryStatus
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.content
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

internal class OrderDeliveryStatusHandler(
    private val payOrder: PayOrder
) : (Rejectable, JsonElement) -> PayOrder {
    override fun invoke(rejectable: Rejectable, ele: JsonElement) =
        payOrder.also {
            // A response without result throws instead of rejecting and leaves the order
            // untouched; an absent message is stored as an empty string.
            if (!ele.contains("result"))
                throw Throwable("[getOrderDeliveryStatus] Invalid response:$ele")

            it.deliveryStatus = DeliveryStatus.getEnumByValue(ele.jsonObject["result"]?.content.orEmpty())
            it.message = ele.jsonObject["message"]?.content.orEmpty()
        }
}
