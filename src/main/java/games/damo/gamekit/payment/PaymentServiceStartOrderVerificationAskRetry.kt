package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.payment.exceptions.VerifyOrderFailReason
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartOrderVerificationAskRetry(
    val service: PaymentService,
    val payOrder: PayOrder,
    val purchasePromise: PromiseInterface<PurchaseResult>
) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        // Old order
        if (payOrder.channelIsOldOrder) {
            service.promptToast(PaymentProcessToastType.VERIFY_FAILED, payOrder)
            service.purchaseResult.apply {
                this.orderId = service.newPlacedOrderId
                this.channelOrderId = ""
                this.purchaseStatus = PurchaseStatus.CANCELLED
            }
            // Order verification failed, end
            purchasePromise.resolve(service.purchaseResult)
            return
        }
        // Show failure dialog, user decides whether to retry
        service.startPromoteUserInteraction(VerifyOrderFailReason(), payOrder)
            .then {
                // User chose retry, retry verification
                service.startOrderVerification(payOrder, purchasePromise)
            }
            .otherwise {
                // User chose not to retry, end
                service.promptToast(PaymentProcessToastType.VERIFY_FAILED, payOrder)
                purchasePromise.resolve(service.purchaseResult)
            }
    }

}
