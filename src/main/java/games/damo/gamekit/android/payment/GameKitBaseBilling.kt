package games.damo.gamekit.android.payment

import com.velvanor.sdk.R

import games.damo.gamekit.WebURLKit
import games.damo.gamekit.android.entity.PackageSettings
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.DialogUtil
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.PaymentHandlerInterface
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.payment.exceptions.CheckDeliveryResultFailReason
import games.damo.gamekit.payment.exceptions.ForbiddenPlaceOrderReason
import games.damo.gamekit.payment.exceptions.MinimumAgeLimitReason
import games.damo.gamekit.payment.exceptions.NoRealNameAuthenticationReason
import games.damo.gamekit.payment.exceptions.PaymentBlockReason
import games.damo.gamekit.payment.exceptions.ReachedMaxLimitReason
import games.damo.gamekit.payment.exceptions.RepaymentReason
import games.damo.gamekit.payment.exceptions.SingleTimeMaxLimitReason
import games.damo.gamekit.payment.exceptions.UnknownReason
import games.damo.gamekit.payment.exceptions.WillReachMaxLimitReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * Forwards every handler call to the current store billing. promoteUserInteraction is the
 * exception: it answers known reasons with SDK dialogs itself.
 */
internal open class GameKitBaseBilling: PaymentHandlerInterface {

    // the store of the current purchase; the web billing until a purchase chose one (channel list, prompts come first)
    protected var billing: GameKitBilling = WebBilling()

    override fun acknowledgeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        return billing.acknowledgeChannelOrder(order)
    }

    override fun consumeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        return billing.consumeChannelOrder(order)
    }

    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        billing.onProcessEvent(event, order)
    }

    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        // Returned for every handled reason and settled by the dialog callbacks. The delegated
        // branch returns its own promise instead.
        val promise = Promise<Unit>()
        when (reason) {
            is CheckDeliveryResultFailReason -> {
                // This is the only branch that can reject. Confirming resolves, and cancelling
                // rejects with "User cancel".
                DialogUtil.showDelivery(ActivityUtil.getCurrentActivity())
                    .then {
                        promise.resolve(Unit)
                    }.otherwise {
                        promise.reject(Throwable("User cancel"))
                    }
            }
            is PaymentBlockReason -> {
                // Resolves however the dialog ends, so a block never fails the promise.
                DialogUtil.showBlocked(
                    WebURLKit.customerServiceUrl, R.string.gamekit_pay_block_nonrepayment, null, null
                ).eventually {
                    promise.resolve(Unit)
                }
            }
            is ForbiddenPlaceOrderReason -> {
                DialogUtil.showBlocked(
                    WebURLKit.customerServiceUrl, R.string.gamekit_order_forbidden, null, null
                ).eventually {
                    promise.resolve(Unit)
                }
            }
            is RepaymentReason -> {
                DialogUtil.showBlocked(
                    WebURLKit.repaymentUrl, R.string.gamekit_pay_block_repayment, null, null,
                    positiveMessage = R.string.gamekit_immediate_repayment
                ).eventually {
                    promise.resolve(Unit)
                }
            }
            is MinimumAgeLimitReason -> {
                billing.showAntiAddictionDialog(R.string.gamekit_pay_anti_4002, promise)
            }
            is SingleTimeMaxLimitReason -> {
                billing.showAntiAddictionDialog(R.string.gamekit_pay_anti_4003, promise)
            }
            is WillReachMaxLimitReason -> {
                // The literal "$mark$" placeholder takes the available amount. For example, "up to
                // $mark$" with "30" becomes "up to 30".
                val message = ActivityUtil.getCurrentActivity().getString(R.string.gamekit_pay_anti_4004)
                    .replace("\$mark\$", reason.availableAmount)
                billing.showAntiAddictionDialog(message, promise)
            }
            is ReachedMaxLimitReason -> {
                billing.showAntiAddictionDialog(R.string.gamekit_pay_anti_4005, promise)
            }
            is NoRealNameAuthenticationReason -> {
                billing.showAntiAddictionDialog(R.string.gamekit_pay_anti_4006, promise)
            }
            is UnknownReason -> {
                DialogUtil.showBlocked(
                    WebURLKit.customerServiceUrl, R.string.gamekit_pay_order_error, null, null
                ).eventually {
                    promise.resolve(Unit)
                }
            }
            else -> {
                // Reasons not matched above are left to the store billing.
                return billing.promoteUserInteraction(reason, order)
            }
        }
        return promise
    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
        return billing.promptToast(type, order)
    }

    override fun showChannelListView(channelList: List<PayChannel>): PromiseInterface<PayChannel> {
        return billing.showChannelListView(channelList)
    }

    override fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder> {
        try {
            // Replaced on every store purchase. Later acknowledge, consume and event calls reach
            // this store until the next purchase.
            billing = GameKitBillingFactory(order.channelType).instance
        } catch (e: Exception) {
            // Failure is reported as a rejected promise, not a throw, and billing keeps its
            // previous value.
            return Promise<PayOrder>().apply {
                reject(e)
            }
        }
        mdebug("billing -> startStorePurchase $billing")
        return billing.startStorePurchase(order)
    }

    override fun startWebPurchase(url: String): PromiseInterface<Unit> {
        return billing.startWebPurchase(url)
    }

    override fun finishChannelPurchase() {
        billing.finishChannelPurchase()
    }

    override fun getAppStoreProductInfo(productIdList: List<String>): PromiseInterface<List<StoreProductInfo>> {
        // The package's configured store is used, not the channel of any order.
        val storeCode = PackageSettings.get("store_code")
        // a store instance of its own: the purchase's billing stays connected
        val store = try {
            AppStoreFactory(storeCode).getInstance()
        } catch (e: Exception) {
            return Promise<List<StoreProductInfo>>().apply {
                // Only the message is kept, so the original exception type is lost.
                reject(Throwable(e.message))
            }
        }
        mdebug("billing -> getAppStoreProductInfo $store")
        return store.getAppStoreProductInfo(productIdList)
    }

}
