/*
 * Declares the callbacks a payment flow calls into: querying store products, running store or web
 * purchases, choosing a channel, consuming or acknowledging orders, and prompting the user. Steps
 * that finish later return a PromiseInterface, which a caller can chain in sequence.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.utils.PromiseInterface

interface PaymentHandlerInterface {
    fun finishChannelPurchase()
    fun getAppStoreProductInfo(productIdList: List<String>): PromiseInterface<List<StoreProductInfo>>
    fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder>
    fun startWebPurchase(url: String): PromiseInterface<Unit>
    fun showChannelListView(channelList: List<PayChannel>): PromiseInterface<PayChannel>
    fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit>
    fun consumeChannelOrder(order: PayOrder): PromiseInterface<Unit>
    fun acknowledgeChannelOrder(order: PayOrder): PromiseInterface<Unit>
    /**
     * Unlike the steps above, this and onProcessEvent return nothing, so no caller can wait on
     * them.
     */
    fun promptToast(type: PaymentProcessToastType, order: PayOrder)
    fun onProcessEvent(event: PaymentEvent, order: PayOrder)
}
