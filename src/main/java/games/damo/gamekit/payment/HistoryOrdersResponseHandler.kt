/*
 * Passes a successful history response to HistoryOrdersParser, which resolves the captured result
 * promise; the rejectable argument is unused, so nothing rejects through it.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement

internal class HistoryOrdersResponseHandler(
    private val resultPromise: Promise<Array<PayOrder>>
) : (Rejectable, JsonElement) -> Unit {
    override fun invoke(rejectable: Rejectable, ele: JsonElement) =
        HistoryOrdersParser(ele, resultPromise)
}
