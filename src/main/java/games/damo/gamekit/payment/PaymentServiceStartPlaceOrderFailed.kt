package games.damo.gamekit.payment

import games.damo.gamekit.logging.merror
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.PromiseInterface
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.functions.Function2

internal class PaymentServiceStartPlaceOrderFailed
constructor(
    private val service: PaymentService,
    private val payOrder:AtomicReference<PayOrder?>,
    private val purchasePromise: PromiseInterface<PurchaseResult>
):Function2<PromiseInterface<Any?>, Throwable, Unit> {
    override fun invoke(receiver: PromiseInterface<Any?>, reason: Throwable) {

        merror(reason.message ?: "$reason")

        service.logOrder("order_failed", payOrder.get() ?: PayOrder(""), reason)

        service.startPromoteUserInteraction(reason, PayOrder(""))
            .eventually {
                purchasePromise.reject(reason)
            }
    }
}
