/*
 * Starts the payment service's cached uncompleted-order process; it returns nothing, so callers
 * cannot await it.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager

internal class PostInitUncompletedOrderAction(private val manager: ServiceManager) :
    () -> Unit {
    override fun invoke() {
        manager.paymentService.runUncompletedCachedOrderDealProcess()
    }
}
