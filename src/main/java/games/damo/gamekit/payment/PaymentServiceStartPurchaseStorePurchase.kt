package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartPurchaseStorePurchase (
    val service: PaymentService,
    private val storePurchaseSuccess: (PayOrder, PromiseInterface<PurchaseResult>) -> Unit
) : Function2<PayOrder, PromiseInterface<PurchaseResult>, Unit> {
    override fun invoke(
        payOrder: PayOrder,
        purchasePromise: PromiseInterface<PurchaseResult>
    ) {
        service.engine.paymentHandler.startStorePurchase(payOrder)
            .then { channelSideOrder ->
                storePurchaseSuccess(channelSideOrder, purchasePromise)
            }.otherwise { error ->
                purchasePromise.reject(error)
            }.eventually {
                service.removeStoredPayOrder(payOrder)
            }
    }
}
