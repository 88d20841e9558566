package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartOrderVerificationClosure2x2 (
    val action: PaymentServiceStartOrderVerificationClosure2
): (PromiseInterface<Unit>, Throwable)->Unit {
    override fun invoke(p1: PromiseInterface<Unit>, p2: Throwable) {
        action.service.promptToast(
            PaymentProcessToastType.CONSUME_FAILED_CONNECT_CUSTOMER,
            action.payOrder
        )
    }
}
