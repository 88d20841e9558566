/*
 * Runs Google Play Billing purchases and product lookups, moving each purchase through one shared
 * promise and one shared order. startStorePurchase stores the order and a fresh promise, then
 * builds and connects a new client through init. Once connected, it first looks for an unfinished
 * purchase of the same product. If there is none, it fetches the product details and launches the
 * billing flow, and the result arrives in the purchases-updated listener. Both paths copy store
 * fields onto the shared order and resolve the promise with it. Acknowledge and consume use the
 * token stored on the order, and finishChannelPurchase closes the connection.
 */
package games.damo.gamekit.support

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.games.googlebilling.R

import games.damo.gamekit.android.payment.GameKitBilling
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.payment.entities.PackageType
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.payment.exceptions.CheckDeliveryResultFailReason
import games.damo.gamekit.payment.exceptions.VerifyOrderFailReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

import java.util.ArrayList
import java.util.Locale

class GoogleBilling : GameKitBilling() {
    /**
     * Replaced on every init call. Acknowledge, consume, getProduct and finishChannelPurchase all
     * use it, so startStorePurchase or getAppStoreProductInfo must run first or the lateinit
     * access throws.
     */
    internal lateinit var billingClient: BillingClient
    /**
     * The listener and both query callbacks read and change this same object. A new
     * startStorePurchase swaps it in, including for callbacks that are still pending.
     */
    internal lateinit var startPurchasePayOrder: PayOrder
    private val tag = "GoogleBilling"
    /**
     * Turns the callback-based connection into a promise by handing p to the closure. init returns
     * this promise, so callers continue only after the closure settles it.
     */
    private fun startConnect(): Promise<Unit> {
        val p = Promise<Unit>()
        billingClient.startConnection(GoogleBillingStartConnectClosure(p))
        return p
    }

    /**
     * Each call builds a new client bound to whatever activity is current and attaches the
     * listener below, then starts connecting.
     */
    private fun init(): Promise<Unit> {
        billingClient = BillingClient.newBuilder(ActivityUtil.getCurrentActivity())
            .enablePendingPurchases()
            .setListener(
                object : PurchasesUpdatedListener {
                    override fun onPurchasesUpdated(
                        billingResult: BillingResult,
                        purchases: MutableList<Purchase>?
                    ) {
                        mdebug(
                            tag + " -> PurchasesUpdatedListener() -> "
                                    + billingResult.debugMessage + "("
                                    + billingResult.responseCode + ") "
                                    + purchases?.size + " " + startPurchasePayOrder
                        )

                        // Once the purchase promise is settled, for example by queryPurchase
                        // finding an old order or by a failed product lookup, later updates are
                        // dropped so the order is not changed after callers hold it.
                        if (startPurchasePromise.state == PromiseInterface.PromiseState.FULFILLED
                            || startPurchasePromise.state == PromiseInterface.PromiseState.REJECTED
                        ) {
                            return
                        }
                        // Only purchases whose skus contain the ordered product id count. A null
                        // list, or updates only for other products, gives null or empty.
                        val purchasesNew =
                            purchases?.filter { startPurchasePayOrder.productId in it.skus }

                        mdebug(tag + " -> PurchasesUpdatedListener() -> startPurchasePromise.state=" + startPurchasePromise.state)

                        // A cancelled or failed flow still resolves rather than rejects, with
                        // status FAILED, so the caller gets the order back.
                        if (purchasesNew.isNullOrEmpty()) {
                            mdebug("!!!!!!! isNullOrEmpty")
                            startPurchasePayOrder.oldOrderId = ""
                            startPurchasePayOrder.channelIsOldOrder = false
                            startPurchasePayOrder.channelPurchaseStatus = PurchaseStatus.FAILED
                            if (startPurchasePromise.state == PromiseInterface.PromiseState.PENDING) {
                                startPurchasePromise.resolve(startPurchasePayOrder)
                            }
                            return
                        }

                        // When several purchases match, only the first is used.
                        val purchase = purchasesNew[0]
                        startPurchasePayOrder.oldOrderId = ""
                        startPurchasePayOrder.channelIsOldOrder = false
                        // Any purchase state other than PENDING, PURCHASED and UNSPECIFIED_STATE
                        // is reported as CANCELLED.
                        startPurchasePayOrder.channelPurchaseStatus =
                            when (purchase.purchaseState) {
                                Purchase.PurchaseState.PENDING -> PurchaseStatus.PENDING
                                Purchase.PurchaseState.PURCHASED -> PurchaseStatus.PURCHASED
                                Purchase.PurchaseState.UNSPECIFIED_STATE -> PurchaseStatus.FAILED
                                else -> PurchaseStatus.CANCELLED
                            }

                        // Store ids, token and receipt JSON are copied only for pending or
                        // completed purchases. Otherwise the order keeps whatever channel fields
                        // it already had.
                        if (purchase.purchaseState == Purchase.PurchaseState.PENDING || purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            startPurchasePayOrder.channelOrderId = purchase.orderId
                            startPurchasePayOrder.channelToken = purchase.purchaseToken
                            startPurchasePayOrder.channelSignature = purchase.signature
                            startPurchasePayOrder.channelPurchaseTime =
                                purchase.purchaseTime.toString()
                            startPurchasePayOrder.channelIsAcknowledged = purchase.isAcknowledged
                            startPurchasePayOrder.originalJson = purchase.originalJson
                        }
                        startPurchasePromise.resolve(startPurchasePayOrder)
                    }
                }).build()
        return startConnect()
    }

    override fun acknowledgeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        mdebug(tag + " -> acknowledgeChannelOrder() -> " + order.orderId + "  "+order.channelToken)
        val p = Promise<Unit>()
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(order.channelToken)
                .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            GoogleBillingAcknowledgeChannelOrderClosure(p)
        )
        return p
    }

    override fun consumeChannelOrder(order: PayOrder): PromiseInterface<Unit> {
        mdebug(tag + " -> consumeChannelOrder() -> " + order.orderId)
        val p = Promise<Unit>()
        // Subscription (RSS) orders are not consumed, so the promise resolves at once. Only
        // one-time products reach consumeAsync.
        if (order.paymentPackage.type == PackageType.RSS) {
            p.resolve(Unit)
            return p
        }
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(order.channelToken).build()
        billingClient.consumeAsync(consumeParams, GoogleBillingConsumeChannelOrderClosure(p))
        return p
    }

    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        mdebug(tag + " -> onProcessEvent() -> " + event.name + " -> " + order.orderId)
    }

    /**
     * Picks the follow-up by failure type: a VerifyOrderFailReason goes to verifyOrder, a
     * CheckDeliveryResultFailReason goes to checkDelivery, and anything else goes to showLoading,
     * which resolves right away.
     */
    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        mdebug(tag + " -> promoteUserInteraction() -> " + order.orderId)
        val p = Promise<Unit>()
        when (reason) {
            is VerifyOrderFailReason -> {
                verifyOrder(p)
            }

            is CheckDeliveryResultFailReason -> {
                checkDelivery(p)
            }

            else -> {
                showLoading(p)
            }
        }
        return p
    }

    override fun startStorePurchase(order: PayOrder): PromiseInterface<PayOrder> {
        // The promise and the order must be set before init builds the client, because the
        // listener reads both.
        startPurchasePromise = Promise()
        this.startPurchasePayOrder = order
        mdebug("GoogleBilling -> startStorePurchase() -> " + order.productId + " - " + order.orderId)
        val connectPromise = init()
        connectPromise.then {
            queryPurchase()
        }
        // A failed connection resolves the order with status FAILED instead of rejecting the
        // promise.
        connectPromise.otherwise {
            startPurchasePromise.apply {
                order.channelPurchaseStatus = PurchaseStatus.FAILED
                order.message = order.message
                resolve(order)
            }
        }
        return startPurchasePromise
    }

    override fun finishChannelPurchase() {
        mdebug("$tag -> endConnection() ")
        // Ends the connection of the most recently built client only.
        billingClient.endConnection()
    }

    /**
     * Checks for an existing purchase of the same product and type (SUBS for RSS packages, INAPP
     * otherwise) before starting a new one.
     */
    private fun queryPurchase() {
        mdebug("$tag -> queryPurchase() -> " + startPurchasePayOrder.orderId)
        val productType: String = if (startPurchasePayOrder.paymentPackage.type == PackageType.RSS) {
            BillingClient.SkuType.SUBS;
        } else {
            BillingClient.SkuType.INAPP
        }
        billingClient.queryPurchasesAsync(
            productType
        ) { billingResult, mutableList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                getProductInfoByProductId()
                return@queryPurchasesAsync
            }
            val purchases =
                mutableList.filter { startPurchasePayOrder.productId in it.skus }
            if (purchases.isEmpty()) {
                getProductInfoByProductId()
            } else {
                // An unfinished purchase of this product is reused. The user is told, the order is
                // marked as old, and the store fields are filled in as the listener would.
                ToastUtil.showL(R.string.gamekit_detail_uncomplete_order)

                // This reads back the profile id that getProductInfoByProductId sets as
                // "price|currency|orderId", so a price of 4.99, currency USD and order A1 give
                // oldOrderId "4.99|USD|A1".
                startPurchasePayOrder.oldOrderId =
                    purchases[0].accountIdentifiers?.obfuscatedProfileId!!
                startPurchasePayOrder.channelIsOldOrder = true

                startPurchasePayOrder.channelOrderId = purchases[0].orderId
                startPurchasePayOrder.channelToken = purchases[0].purchaseToken
                startPurchasePayOrder.channelSignature = purchases[0].signature

                startPurchasePayOrder.channelPurchaseTime = purchases[0].purchaseTime.toString()
                startPurchasePayOrder.channelIsAcknowledged = purchases[0].isAcknowledged
                startPurchasePayOrder.channelPurchaseStatus = when (purchases[0].purchaseState) {
                    Purchase.PurchaseState.PENDING -> PurchaseStatus.PENDING
                    Purchase.PurchaseState.PURCHASED -> PurchaseStatus.PURCHASED
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> PurchaseStatus.FAILED
                    else -> PurchaseStatus.CANCELLED
                }

                startPurchasePayOrder.originalJson = purchases[0].originalJson

                mdebug("$tag -> queryPurchase() -> " + startPurchasePayOrder.orderId + " -> oldOrderId:" + startPurchasePayOrder.oldOrderId + " -> IsAcknowledged : " + startPurchasePayOrder.channelIsAcknowledged + "-- channelToken----" + startPurchasePayOrder.channelToken)

                // Settling here makes the listener ignore any later updates for this purchase.
                startPurchasePromise.resolve(
                    startPurchasePayOrder
                )
            }
        }
    }

    /**
     * Fetches store details for the single ordered product, then launches the purchase flow from
     * them.
     */
    private fun getProductInfoByProductId() {
        mdebug("$tag -> getProductInfoByProductId() -> " + startPurchasePayOrder.orderId + " -> " + startPurchasePayOrder.productId + " " + startPurchasePayOrder.paymentPackage.type)
        val skuList = ArrayList<String>()
        skuList.add(startPurchasePayOrder.productId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(
            if (startPurchasePayOrder.paymentPackage.type == PackageType.RSS) {
                mdebug("startPurchasePayOrder.productType SkuType.SUBS")
                BillingClient.SkuType.SUBS
            } else {
                mdebug("startPurchasePayOrder.productType SkuType.INAPP")
                BillingClient.SkuType.INAPP
            }
        )

        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, mutableList: MutableList<SkuDetails>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && mutableList != null && mutableList.size > 0) {
                startPurchasePayOrder.channelIsOldOrder = false
                val skuDetails = mutableList[0]
                // Store prices come in micros, so 4990000 becomes 4.99.
                startPurchasePayOrder.localPrice = skuDetails.priceAmountMicros / 1000000.0
                startPurchasePayOrder.localCurrency = skuDetails.priceCurrencyCode
                // The country comes from the device's default locale, not from the store.
                startPurchasePayOrder.localCountryCode = Locale.getDefault().country
                val paymentPackage = startPurchasePayOrder.paymentPackage
                // The account id carries the order id. The profile id packs price, currency and
                // order id, which queryPurchase later reads back as oldOrderId.
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(startPurchasePayOrder.orderId)
                    .setObfuscatedProfileId(
                        paymentPackage.price.toString() + "|" + paymentPackage.priceCurrency + "|" + startPurchasePayOrder.orderId
                    )
                    .build()
                // The purchase result comes through the listener, not here, so the promise stays
                // pending until then.
                billingClient.launchBillingFlow(
                    ActivityUtil.getCurrentActivity(),
                    flowParams
                )
                return@querySkuDetailsAsync
            }
            // A non-OK response or an empty details list rejects the promise, and the message
            // includes the response code.
            startPurchasePromise.reject(Throwable("Failed to find product information(" + billingResult.responseCode + ")"))
        }
    }

    private fun showLoading(p: Promise<Unit>) {
        mdebug("$tag -> showLoading() ")

        //todo need showLoading page
        p.resolve(Unit)
    }

    /**
     * Builds and connects a new client, then gives this instance, the ids and p to the closure. A
     * connection failure goes to the ignore-error handler.
     */
    override fun getAppStoreProductInfo(productIdList: List<String>): PromiseInterface<List<StoreProductInfo>> {
        val p = Promise<List<StoreProductInfo>>()
        val connectPromise = init()
        connectPromise.then(GoogleBillingGetAppStoreProductInfoClosure(this, productIdList, p))
        connectPromise.otherwise(GoogleBillingGetAppStoreProductInfoIgnoreError)
        return p
    }

    /**
     * Queries details for the given ids, all of one type, and settles p through the closure.
     * billingClient must already be connected.
     */
    internal fun getProduct(productIds: List<String>, type: String): PromiseInterface<List<StoreProductInfo>> {
        val p = Promise<List<StoreProductInfo>>()
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(productIds)
        params.setType(type)
        billingClient.querySkuDetailsAsync(params.build(), GoogleBillingGetProductClosure(p))
        return p
    }
}
