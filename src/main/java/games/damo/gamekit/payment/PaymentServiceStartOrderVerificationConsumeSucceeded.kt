package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.Rejectable

internal class PaymentServiceStartOrderVerificationConsumeSucceeded(
    val action: PaymentServiceStartOrderVerificationFinishOldOrder
)
    : (Rejectable, Unit)->Unit {
    override fun invoke(receiver: Rejectable, result: Unit) {
        action.service.promptToast(
            PaymentProcessToastType.CONSUME_SUCCESS_CONTINUE,
            action.payOrder
        )
    }
}
