/*
 * Forwards a failure of the inner Unit request promise to the outer order-history promise with the
 * same reason, ignoring the inner promise argument.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class HistoryOrdersRejectHandler(
    private val resultPromise: Promise<Array<PayOrder>>
) : (PromiseInterface<Unit>, Throwable) -> Unit {
    override fun invoke(promise: PromiseInterface<Unit>, reason: Throwable) =
        resultPromise.reject(reason)
}
