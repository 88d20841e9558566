package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface
import kotlin.jvm.functions.Function0

internal class PaymentServiceStartOrderVerificationSucceeded
constructor(
    private val service: PaymentService,
    private val payOrder:PayOrder,
    private val finishOldOrder: PaymentServiceStartOrderVerificationFinishOldOrder,
    private val purchasePromise: PromiseInterface<PurchaseResult>
):Function0<Unit> {
    override fun invoke() {
        service.logRevenue(payOrder)

        if (payOrder.channelIsOldOrder) finishOldOrder()
        else {
            service.startConsumeOrder(payOrder)
                .eventually {
                    service.purchaseResult.let {
                        it.purchaseStatus = PurchaseStatus.PURCHASED
                        if (service.purchaseFinishEvent == PurchaseEvent.PURCHASED) purchasePromise.resolve(it)
                        else service.startCheckOrderStatus(payOrder, purchasePromise)
                    }
                }
        }
    }
}
