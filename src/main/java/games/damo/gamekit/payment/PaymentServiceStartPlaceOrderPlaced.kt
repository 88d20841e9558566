package games.damo.gamekit.payment

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable
import java.util.concurrent.atomic.AtomicReference

internal class PaymentServiceStartPlaceOrderPlaced
constructor(
    private val service: PaymentService,
    private val payOrder:AtomicReference<PayOrder?>,
    private val paymentPackage:PaymentPackage,
    private val purchasePromise: PromiseInterface<PurchaseResult>
):Function2<Rejectable, PayOrder, Any> {
    override fun invoke(receiver: Rejectable, placedOrder: PayOrder): Any {

        payOrder.set(placedOrder)
        payOrder.get()!!.paymentPackage = paymentPackage
        payOrder.get()!!.productId = paymentPackage.productId
        payOrder.get()!!.channelType = paymentPackage.channel.identifier
        service.logOrder("order_succeed", payOrder.get()!!)
        service.disPatchEvent(PaymentEvent.PLACE_ORDER_DONE, payOrder.get()!!)

        mdebug("[Purchase:startPlaceOrder] Get payment platform order:${payOrder.get()!!.orderId}")

        service.setOrderPayLoad(payOrder.get()!!)

        service.purchaseResult.orderId = payOrder.get()!!.orderId
        service.newPlacedOrderId = payOrder.get()!!.orderId

        if (payOrder.get()!!.isAuditPeriodOrder) {
            mdebug("[Purchase:startPlaceOrder] ${payOrder.get()!!.orderId} is audit period order")
            service.purchaseResult.purchaseStatus = PurchaseStatus.PURCHASED

            if (service.purchaseFinishEvent == PurchaseEvent.PURCHASED) purchasePromise.resolve(service.purchaseResult)
            else service.startCheckOrderStatus(payOrder.get()!!, purchasePromise)
            return purchasePromise
        }
        else if (Globals.isSandBox) service.startOrderVerification(payOrder.get()!!, purchasePromise)
        else service.startPurchase(payOrder.get()!!, purchasePromise)
        return Unit
    }
}
