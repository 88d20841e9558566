package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface
import kotlin.jvm.functions.Function0

internal class PaymentServiceStartOrderVerificationFailed
constructor(
    private val service: PaymentService,
    private val payOrder:PayOrder,
    private val finishOldOrder: PaymentServiceStartOrderVerificationFinishOldOrder,
    private val purchasePromise: PromiseInterface<PurchaseResult>
):Function0<Unit> {


    override fun invoke() {
        if (payOrder.channelIsOldOrder) finishOldOrder()
        else {
            service.startConsumeOrder(payOrder)
                .eventually {
                    service.purchaseResult.let {
                        purchasePromise.resolve(it.apply { purchaseStatus = PurchaseStatus.FAILED })
                    }
                }
        }
    }
}
