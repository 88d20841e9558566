package games.damo.gamekit.android.payment

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class WebBilling : GameKitBilling() {
    /**
     * No store step exists for web orders; the same fixed text is logged for every event.
     */
    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        mdebug("WebBilling -> onProcessEvent -> PLACE_ORDER_START")
    }

    override fun promoteUserInteraction(
        reason: Throwable, order: PayOrder
    ): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit) // nothing store-specific to ask; GameKitBaseBilling prompts the payment reasons
    }

    // the web pay page of the order; once it is closed the server learns the result from its pay notice
    override fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder> {
        val promise = Promise<PayOrder>()
        // The returned promise settles only through this callback and is never rejected here.
        // WEBHOOK leaves the real outcome to the server.
        startWebPurchase(WebURLKit.getWebPaymentUrl(order.orderId)).eventually {
            order.channelPurchaseStatus = PurchaseStatus.WEBHOOK
            promise.resolve(order)
        }
        return promise
    }

    override fun getAppStoreProductInfo(productIdList: List<String>): PromiseInterface<List<StoreProductInfo>> {
        return Promise.resolvedPromise(emptyList()) // the web pay page has no store catalogue
    }

    // a web order has nothing to acknowledge or consume at a store
    override fun acknowledgeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }

    override fun consumeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }

    /**
     * No store connection is opened for web orders, so there is nothing to close.
     */
    override fun finishChannelPurchase() {

    }

    /**
     * Shows no toast for any type.
     */
    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {

    }
}
