package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartOrderVerificationConsumeFailed (
    val action: PaymentServiceStartOrderVerificationFinishOldOrder
): (PromiseInterface<Unit>, Throwable)->Unit {
    override fun invoke(receiver: PromiseInterface<Unit>, error: Throwable) {
        action.service.promptToast(
            PaymentProcessToastType.CONSUME_FAILED_CONNECT_CUSTOMER,
            action.payOrder
        )
    }
}
