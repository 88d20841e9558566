/*
 * A singleton that returns the payment service's history orders without changing them.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.Promise

/**
 * This is typed with the concrete Promise rather than PromiseInterface, so the service result must
 * be a Promise.
 */
internal object BaseGameKitGetHistoryOrdersClosure : Function0<Promise<Array<PayOrder>>> {

    override fun invoke(): Promise<Array<PayOrder>> {
        return ServiceManager.paymentService.getHistoryOrders()
    }
}
