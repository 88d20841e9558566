package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.Rejectable

internal class PaymentServiceStartOrderVerificationClosure2x1(
    val action: PaymentServiceStartOrderVerificationClosure2
)
    : (Rejectable, Unit)->Unit {
    override fun invoke(p1: Rejectable, p2: Unit) {
        action.service.promptToast(
            PaymentProcessToastType.CONSUME_SUCCESS_CONTINUE,
            action.payOrder
        )
    }
}
