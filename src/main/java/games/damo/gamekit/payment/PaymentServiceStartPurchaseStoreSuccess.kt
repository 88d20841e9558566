package games.damo.gamekit.payment

import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.DeliveryStatus
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartPurchaseStoreSuccess
constructor(
    private val service: PaymentService,
    private val updateOrderData:PaymentServiceStartPurchaseUpdateOrderData
):Function2<PayOrder, PromiseInterface<PurchaseResult>, Unit> {
    override fun invoke(channelSideOrder: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        service.disPatchEvent(PaymentEvent.PURCHASE_DONE, channelSideOrder)

        updateOrderData(channelSideOrder)

        when (channelSideOrder.channelPurchaseStatus) {
            PurchaseStatus.CANCELLED, PurchaseStatus.FAILED -> {
                mdebug("[Purchase:channelPurchaseSuccess] User cancelled or failed purchase")
                service.logOrder("order_failed", channelSideOrder)
                service.purchaseResult.let { purchasePromise.resolve(it.apply { purchaseStatus = channelSideOrder.channelPurchaseStatus }) }
            }

            PurchaseStatus.PENDING -> {
                mdebug("[Purchase:channelPurchaseSuccess] Channel order is pending id=${channelSideOrder.orderId}")

                service.pendingPurchaseOrderHandler(channelSideOrder, purchasePromise)
            }

            PurchaseStatus.PURCHASED -> {
                mdebug("[Purchase:channelPurchaseSuccess] Channel order is purchased")
                if(channelSideOrder.channelIsAcknowledged)
                    service.startOrderVerification(channelSideOrder, purchasePromise)
                else
                    service.engine.paymentHandler.acknowledgeChannelOrder(channelSideOrder)
                        .then { service.startOrderVerification(channelSideOrder, purchasePromise) }
                        .otherwise { service.unAcknowledgedOrderHandler(channelSideOrder, purchasePromise) }
            }

            // paid (or not) on the web pay page; the server delivers when its pay notice arrives
            PurchaseStatus.WEBHOOK -> purchasePromise.resolve(service.purchaseResult.apply { purchaseStatus = PurchaseStatus.WEBHOOK; deliveryStatus = DeliveryStatus.PENDING })
        }
    }
}
