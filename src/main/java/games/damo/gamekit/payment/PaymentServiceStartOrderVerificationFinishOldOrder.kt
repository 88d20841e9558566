package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface
import kotlin.jvm.functions.Function0

internal class PaymentServiceStartOrderVerificationFinishOldOrder
constructor(
    val service: PaymentService,
    val payOrder:PayOrder,
    private val purchasePromise: PromiseInterface<PurchaseResult>
):Function0<Unit> { // 依照之前的持有物操作 在返回結果前先消耗掉

    override fun invoke() {
        service.startConsumeOrder(payOrder)
            .then (PaymentServiceStartOrderVerificationConsumeSucceeded(this))
            .otherwise (PaymentServiceStartOrderVerificationConsumeFailed(this))
            .eventually {
                service.purchaseResult.let {
                    it.orderId = service.newPlacedOrderId
                    it.channelOrderId = ""
                    purchasePromise.resolve(it.apply { purchaseStatus = PurchaseStatus.CANCELLED })
                }
            }
    }
}
