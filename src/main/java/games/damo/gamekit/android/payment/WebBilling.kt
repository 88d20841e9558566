package games.damo.gamekit.android.payment

import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class WebBilling : GameKitBilling() {
    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        mdebug("WebBilling -> onProcessEvent -> PLACE_ORDER_START")
    }

    override fun promoteUserInteraction(
        reason: Throwable, order: PayOrder
    ): PromiseInterface<Unit> {
        return Promise()
    }

    override fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder> {
        return Promise()
    }

    override fun getAppStoreProductInfo(productIdList: List<String>): PromiseInterface<List<StoreProductInfo>> {
        return  Promise()
    }

    override fun acknowledgeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        TODO("Not yet implemented")
    }

    override fun consumeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        TODO("Not yet implemented")
    }

    override fun finishChannelPurchase() {

    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {

    }
}
