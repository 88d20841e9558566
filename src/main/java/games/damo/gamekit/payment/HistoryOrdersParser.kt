/*
 * Turns an order-history response into an array of PayOrder and resolves the given promise with
 * it; this parser never rejects.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getArray
import games.damo.gamekit.entities.getObject

internal object HistoryOrdersParser : (JsonElement, PromiseInterface<Array<PayOrder>>) -> Unit {
    override operator fun invoke(ele: JsonElement, promise: PromiseInterface<Array<PayOrder>>) {
        val history = mutableListOf<PayOrder>()

        // Without a result key the promise still resolves, with an empty array; otherwise each
        // element of result.data becomes one PayOrder, in response order.
        if (ele.jsonObject.contains("result")) {
            for (order in ele.jsonObject.getObject("result").getArray("data"))
                history += PayOrder(order)
        }

        return promise.resolve(history.toTypedArray())
    }
}
