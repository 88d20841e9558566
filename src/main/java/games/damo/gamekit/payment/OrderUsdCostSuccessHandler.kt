/*
 * Routes a successful USD-cost response to OrderUsdCostParser, which settles the captured result
 * promise; the rejectable is unused.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement

internal class OrderUsdCostSuccessHandler(
    private val resultPromise: Promise<Double>
) : (Rejectable, JsonElement) -> Unit {
    override fun invoke(rejectable: Rejectable, ele: JsonElement) =
        OrderUsdCostParser(ele, resultPromise)
}
