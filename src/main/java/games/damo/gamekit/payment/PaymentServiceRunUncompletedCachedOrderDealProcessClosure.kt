/*
 * Settles one cached, uncompleted order: acknowledged orders are verified, then logged and
 * removed, and the rest are reported as issues.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder

internal class PaymentServiceRunUncompletedCachedOrderDealProcessClosure(
    val service:PaymentService
) : (PayOrder) -> Unit {
    override operator fun invoke(order: PayOrder) {
        if(order.channelIsAcknowledged){
            service.verifyOrder(order)
                .then {
                    // This runs only once verification succeeds, so a failed verify leaves the
                    // order stored.
                    service.logRevenue(order)
                    service.removeStoredPayOrder(order)
                }
        } else {
            service.startReportIssueOrder(order)
        }
    }
}
