/*
 * Passes a failure of the inner request on to the USD-cost result promise with the same reason.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class OrderUsdCostRejectHandler(
    private val resultPromise: Promise<Double>
) : (PromiseInterface<Unit>, Throwable) -> Unit {
    override fun invoke(promise: PromiseInterface<Unit>, reason: Throwable) =
        resultPromise.reject(reason)
}
