package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.PromiseInterface

import kotlin.Unit

internal class PaymentServiceStartReportIssueOrderOnFailure (
    private val service: PaymentService,
    private val payOrder: PayOrder
) : Function2<PromiseInterface<Unit>, Throwable, Unit> {
    override fun invoke(
        promise: PromiseInterface<Unit>,
        error: Throwable
    ) {
        service.reportIssueOrder(payOrder).then {
            service.removeStoredPayOrder(payOrder)
        }.otherwise {
            service.savePaymentOrder(payOrder)
        }
    }
}
