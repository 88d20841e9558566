package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import kotlin.jvm.functions.Function1

internal class PaymentServiceStartPurchaseUpdateOrderData
constructor(
    private val service: PaymentService,
    private val payOrder:PayOrder
):Function1<PayOrder, Unit> {
    override fun invoke(channelSideOrder: PayOrder) {
        service.purchaseResult.channelOrderId = channelSideOrder.channelOrderId

        if(channelSideOrder.channelIsOldOrder) {
            payOrder.orderId = channelSideOrder.oldOrderId

            service.promptToast(PaymentProcessToastType.FIND_UNCOMPLETED_ORDER, payOrder)
        }
    }
}
