package games.damo.gamekit.payment

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.payment.entities.DeliveryStatus
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceStartPurchaseWebPurchase(
    val service: PaymentService
) : Function2<PayOrder, PromiseInterface<PurchaseResult>, Unit> {
    override fun invoke(
        payOrder: PayOrder,
        purchasePromise: PromiseInterface<PurchaseResult>
    ) {
        val webPayUrl = WebURLKit.getWebPaymentUrl(payOrder.orderId)
        service.engine.paymentHandler.startWebPurchase(webPayUrl)
            .eventually {
                purchasePromise.resolve(service.purchaseResult.apply {
                    this.purchaseStatus = PurchaseStatus.WEBHOOK
                    this.deliveryStatus = DeliveryStatus.PENDING
                })
                service.removeStoredPayOrder(payOrder)
            }
    }
}
