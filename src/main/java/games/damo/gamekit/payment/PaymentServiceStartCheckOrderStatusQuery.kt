package games.damo.gamekit.payment

import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.logging.merror
import games.damo.gamekit.mp.sleepThread
import games.damo.gamekit.payment.entities.DeliveryStatus
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartCheckOrderStatusQuery(
    val service: PaymentService,
    val order: PayOrder,
    val purchasePromise: PromiseInterface<PurchaseResult>
) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        service.getOrderDeliveryStatus(order)
            .then { order ->
                mdebug("[Purchase:doCheckDeliveryStatus] order id=${order.orderId} status=${order.deliveryStatus}")
                when (order.deliveryStatus) {
                    DeliveryStatus.PENDING -> {
                        // Delay, then query again
                        sleepThread(service.checkOrderStatusRetryDelay)
                        service.startCheckOrderStatus(order, purchasePromise)
                    }
                    DeliveryStatus.SUCCESS -> {
                        // Delivery successful
                        service.disPatchEvent(PaymentEvent.CHECK_DELIVERY_STATUS_DONE,order)
                        purchasePromise.resolve(service.purchaseResult.apply {
                            deliveryStatus=DeliveryStatus.SUCCESS
                        })
                    }
                    DeliveryStatus.FAILED -> {
                        // Delivery failed
                        merror("[Purchase:doCheckDeliveryStatus] getOrderDeliveryStatus failed:${order.message}")
                        service.disPatchEvent(PaymentEvent.CHECK_DELIVERY_STATUS_DONE,order)
                        purchasePromise.resolve(service.purchaseResult.apply{
                            deliveryStatus=DeliveryStatus.FAILED
                        })
                    }
                    else -> {
                        // Other status, do nothing
                    }
                }
            }
            .otherwise { err ->
                merror("[Purchase:doCheckDeliveryStatus] getOrderDeliveryStatus exception:${err.message}")
                sleepThread(service.checkOrderStatusRetryDelay)
                service.startCheckOrderStatus(order, purchasePromise)
            }

    }
}
