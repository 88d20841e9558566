package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.exceptions.CheckDeliveryResultFailReason
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartCheckOrderStatusAskRetry(
    val service: PaymentService,
    val order: PayOrder,
    val purchasePromise: PromiseInterface<PurchaseResult>
) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        service.disPatchEvent(PaymentEvent.CHECK_DELIVERY_STATUS_DONE, order)
        // Ask the user whether to retry
        service.startPromoteUserInteraction(CheckDeliveryResultFailReason(), order)
            .then {
                service.checkOrderStatusTryTimes -= 2
                service.startCheckOrderStatus(
                    order,
                    purchasePromise)
            }
            .otherwise {
                purchasePromise.resolve(service.purchaseResult)
            }

    }
}
