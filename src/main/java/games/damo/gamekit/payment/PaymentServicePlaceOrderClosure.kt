/*
 * Turns a JSON response into a PayOrder, throwing InvalidResponseReason when the element lacks a
 * "result" entry and otherwise wrapping that entry's value.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.reasons.InvalidResponseReason
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

internal object PaymentServicePlaceOrderClosure:Function2<Rejectable, JsonElement, PayOrder> {

	override fun invoke(receiver: Rejectable,ele:JsonElement): PayOrder {
		if (!ele.contains("result")) throw InvalidResponseReason()
		return PayOrder(
			ele.jsonObject["result"]!!
		)
	}
}
