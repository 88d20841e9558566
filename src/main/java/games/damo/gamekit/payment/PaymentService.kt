/*
 * Runs an in-app purchase from local pre-checks through server order placement, the store
 * purchase, server-side verification and delivery-status polling, then resolves one promise with a
 * shared PurchaseResult. purchase resets the per-purchase state and chains prePurchaseVerification
 * into closure objects, which call back into startPlaceOrder, startPurchase,
 * startOrderVerification and startCheckOrderStatus. These steps share mutable fields: the
 * dispatched-event map, the status retry counter, the finish event and purchaseResult. A new
 * purchase call resets all of them. In-flight orders are kept in engine.paymentOrderStorage and
 * replayed later by runUncompletedCachedOrderDealProcess. The package list is fetched once and
 * cached in packageSet.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.SdkReleaseInfo
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.logging.merror
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.payment.entities.DeliveryStatus
import games.damo.gamekit.payment.entities.OrderPayLoad
import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PayChannelType
import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.payment.entities.PaymentEvent
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PaymentProcessToastType
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.payment.entities.PurchaseStatus
import games.damo.gamekit.payment.entities.VerifyStatus
import games.damo.gamekit.payment.exceptions.InvalidChannelTypeError
import games.damo.gamekit.payment.exceptions.NoRealNameAuthenticationReason
import games.damo.gamekit.payment.exceptions.PaymentBaseReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.entities.primitive
import kotlinx.serialization.json.jsonArray
import java.util.concurrent.atomic.AtomicReference
import games.damo.gamekit.entities.double

/**
 * Every HTTP request made in this class goes through requestApi; the class is open so subclasses
 * can override its members.
 */
open class PaymentService(engine: GameKitEngineInterface): UdpBaseService(engine) {
    /**
     * Cache filled by getPackages on its first successful fetch and never cleared here; logRevenue
     * logs nothing while it is still null.
     */
    internal var packageSet: PackageSet? = null
    /**
     * Shared limit for two loops. With 4, startCheckOrderStatus queries on counts 1, 2 and 3 and
     * ends on count 4, and startConsumeOrder makes at most 4 consume attempts.
     */
    private var maxCheckOrderStatusTryTimes: Int = 4
    /**
     * Reset to 0 by purchase and incremented at the start of every startCheckOrderStatus call, so
     * it counts status checks for the current purchase only.
     */
    internal var checkOrderStatusTryTimes: Int = 0
    /**
     * Recomputed on every read from the current counter, so the wait depends on how many checks
     * have already run; for example, a count of 2 gives 6000 ms.
     */
    internal val checkOrderStatusRetryDelay: Long
        get() {
            // 3s, 6s, 9s
            return 3000 * checkOrderStatusTryTimes.toLong()
        }
    /** 已派发过的事件，避免重复派发 */
    private val dispatchedEvents: MutableMap<PaymentEvent, Boolean> = mutableMapOf()
    /**
     * One instance serves every purchase. purchase empties it instead of replacing it, so a caller
     * still holding the previous result will see it change.
     */
    internal val purchaseResult = PurchaseResult("")
    internal var newPlacedOrderId = ""

    /**
     * Kept on the service because the later steps receive only the order and the promise, not the
     * purchase arguments.
     */
    internal var purchaseFinishEvent: PurchaseEvent = PurchaseEvent.DELIVERED

    /** 支付前校验 => startPlaceOrder => startPurchase */
    fun purchase(productId: String, extensionParam: String, finishEvent: PurchaseEvent = PurchaseEvent.DELIVERED): PromiseInterface<PurchaseResult> {
        // At this point the package carries only the product id and the extension param.
        val pp = PaymentPackage(productId); pp.extensionParam = extensionParam
        return this.purchase(pp, finishEvent)
    }

    fun purchase(paymentPackage: PaymentPackage, finishEvent: PurchaseEvent = PurchaseEvent.DELIVERED): PromiseInterface<PurchaseResult> {
        val promise = Promise<PurchaseResult>()
        // Clearing the map lets every PaymentEvent fire once more for this purchase. The result
        // fields go back to empty ids and PENDING statuses.
        dispatchedEvents.clear(); purchaseResult.apply { orderId = ""; channelOrderId = ""; purchaseStatus = PurchaseStatus.PENDING; deliveryStatus = DeliveryStatus.PENDING }
        purchaseResult.productId = paymentPackage.productId
        // Restarts status polling from the first try, so an earlier purchase's count cannot
        // shorten this one.
        checkOrderStatusTryTimes = 0; purchaseFinishEvent = finishEvent
        // If any pre-check rejects, no order is placed and the returned promise rejects with that
        // same error. On success the closure receives the package and the caller's promise.
        prePurchaseVerification()
            .then(PaymentServicePurchaseClosure(this, paymentPackage, promise))
            .otherwise { err -> promise.reject(err) }
        // Returned at once; it settles later, when one of the async steps resolves or rejects it.
        return promise
    }

    // 服务器下单成功后，执行支付
    // out: startPurchase(payOrder)
    internal fun startPlaceOrder(paymentPackage: PaymentPackage, purchasePromise: PromiseInterface<PurchaseResult>): PromiseInterface<PurchaseResult> {
        val event = PaymentEvent.PLACE_ORDER_START
        // No server order exists yet, so listeners get a placeholder order that carries only the
        // channel type.
        disPatchEvent(event, PayOrder("").let { it.channelType = paymentPackage.channel.identifier; it })
        // Wrapped in an AtomicReference for the placed callback; the failure branch below still
        // logs this initial order, which has no order id yet.
        var order = PayOrder("")
        order.paymentPackage = paymentPackage

        // Logged before the request, so every order_failed has an order_started before it.
        logOrder("order_started", order)

        this.placeOrder(paymentPackage)
            .then(PaymentServiceStartPlaceOrderPlaced(this, AtomicReference(order), paymentPackage, purchasePromise))
            .otherwise { err ->
                logOrder("order_failed", order, err)
                // A place-order failure ends the purchase; nothing has been saved to storage at
                // this stage.
                purchasePromise.reject(err)
            }
        // The promise passed in is the one returned, so the caller of purchase sees this outcome
        // directly.
        return purchasePromise
    }

    // in: startPlaceOrder(paymentPackage)
    internal fun startPurchase(payOrder: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        // store purchase → acknowledge → verification; the stored order is removed once the store answered
        val channelPurchase = PaymentServiceStartPurchaseStorePurchase(this, PaymentServiceStartPurchaseStoreSuccess(this, PaymentServiceStartPurchaseUpdateOrderData(this, payOrder)))
        // Reached only for the UNKNOWN channel type; it logs order_failed and rejects without
        // contacting any store.
        val unknownChannelPurchase: (PayOrder, PromiseInterface<PurchaseResult>) -> Unit = { order, promise ->
            val err = InvalidChannelTypeError("invalid channel type:" + order.channelType)
            logOrder("order_failed", order, err)
            promise.reject(err)
        }

        // PURCHASE_START is dispatched before the channel check, so listeners see it even for an
        // unknown channel.
        this.disPatchEvent(PaymentEvent.PURCHASE_START, payOrder)
        // Saved before the store is asked, so an interrupted purchase stays in storage for
        // runUncompletedCachedOrderDealProcess; savePaymentOrder skips old orders.
        this.savePaymentOrder(payOrder)

        if (payOrder.paymentPackage.channel.identifier == PayChannelType.UNKNOWN) {
            unknownChannelPurchase.invoke(payOrder, purchasePromise)
            return
        }

        channelPurchase.invoke(payOrder, purchasePromise)
    }

    /**
     * Asks the server to verify the order, then branches on the reported status. A failed request
     * is treated like COULD_RETRY.
     */
    internal fun startOrderVerification(payOrder: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        // Retrying means polling the delivery status, not sending the verification again.
        val promoteUserRetryAction: () -> Unit = {
            startCheckOrderStatus(payOrder, purchasePromise)
        }
        // verified: consume, then the delivery check (or the end, for PURCHASED as finish event)
        val fallbackSuccess = PaymentServiceStartOrderVerificationSucceeded(this, payOrder, PaymentServiceStartOrderVerificationFinishOldOrder(this, payOrder, purchasePromise), purchasePromise)
        // The failure toast is shown before the failure closure runs; promptToast switches to the
        // old-order wording when needed.
        val fallbackFailure: () -> Unit = {
            promptToast(PaymentProcessToastType.VERIFY_FAILED, payOrder)
            PaymentServiceStartOrderVerificationFailed(this, payOrder, PaymentServiceStartOrderVerificationFinishOldOrder(this, payOrder, purchasePromise), purchasePromise)()
        }

        this.disPatchEvent(PaymentEvent.ORDER_VERIFICATION_START, payOrder)

        // verifyOrder picks the endpoint by sandbox flag and channel type. An unsupported channel
        // comes back as a rejected promise and lands in the error branch.
        this.verifyOrder(payOrder).then { verifyStatusResult ->
            disPatchEvent(PaymentEvent.ORDER_VERIFICATION_DONE, payOrder)

            // Removed for every status the server returns, COULD_RETRY included; only a failed
            // request puts the order back into storage.
            removeStoredPayOrder(payOrder)
            when(verifyStatusResult) {
                VerifyStatus.SUCCESS -> fallbackSuccess()
                VerifyStatus.FAILED -> fallbackFailure()
                // Any other VerifyStatus value leaves the purchase promise unsettled.
                VerifyStatus.COULD_RETRY -> promoteUserRetryAction.invoke()
                else -> {}
            }
        }.otherwise { err ->
            merror(err.message.toString())

            // Verify request got error. we should never remove it
            savePaymentOrder(payOrder)
            // After a request error the order is re-saved and polling starts, so the purchase
            // still ends through startCheckOrderStatus.
            promoteUserRetryAction.invoke()
        }
    }

    // in: startOrderVerification(payOrder)
    internal fun startCheckOrderStatus(order: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        // Prevent infinity trigger
        val endWithInquiries: () -> Unit = {
            disPatchEvent(PaymentEvent.CHECK_DELIVERY_STATUS_DONE, order)
            purchasePromise.resolve(purchaseResult)
        }
        // delivery status from the reply: pending or a failed call → again after 3 s, 6 s
        val retry: () -> Unit = PaymentServiceStartCheckOrderStatusQuery(this, order, purchasePromise)

        // The counter is raised before the test. With a limit of 4, the fourth call ends polling
        // without sending a query.
        checkOrderStatusTryTimes += 1
        // disPatchEvent drops a repeated START until DONE has fired, so listeners see one START
        // per polling round.
        this.disPatchEvent(PaymentEvent.CHECK_DELIVERY_STATUS_START, order)

        // At the limit the promise resolves with purchaseResult as it is; its deliveryStatus may
        // still be PENDING.
        if (checkOrderStatusTryTimes >= maxCheckOrderStatusTryTimes) {
            endWithInquiries.invoke()
        } else {
            retry.invoke()
        }
    }


    /**
     * A pending store purchase still resolves, not rejects, the purchase promise; the caller has
     * to read the statuses in purchaseResult.
     */
    internal fun pendingPurchaseOrderHandler(payOrder: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        // 上送服务器，进行记录，以便后期处理
        this.startReportIssueOrder(payOrder)

        // 提示用户，订单等待确认
        this.promptToast(PaymentProcessToastType.PURCHASED_STATUS_PENDING, payOrder)

        purchasePromise.resolve(purchaseResult)
    }

    /**
     * Same pattern as the pending case: report, toast, then resolve with the current
     * purchaseResult.
     */
    internal fun unAcknowledgedOrderHandler(payOrder: PayOrder, purchasePromise: PromiseInterface<PurchaseResult>) {
        // 上报服务器
        this.startReportIssueOrder(payOrder)

        // 提示用户，订单确认失败
        this.promptToast(PaymentProcessToastType.ACKNOWLEDGED_FAILED, payOrder)

        purchasePromise.resolve(purchaseResult)
    }

    /**
     * Fire-and-forget. A successful report removes the stored order, and a failed one re-saves it
     * so the next cached-order run reports it again.
     */
    internal fun startReportIssueOrder(payOrder: PayOrder) {
        this.reportIssueOrder(payOrder).then {
            removeStoredPayOrder(payOrder)

        }.otherwise { err ->
            merror(err.message.toString())
            savePaymentOrder(payOrder)
        }
    }

    /**
     * The whole order is serialized into the JSON_BODY entry, and the reply body is dropped by the
     * empty then.
     */
    internal fun reportIssueOrder(payOrder: PayOrder): PromiseInterface<Unit> {
        val payload: MutableMap<String, Any> = mutableMapOf()
        payload["JSON_BODY"] = payOrder.toString()
        val pi = this.requestApi(Globals.environmentVariables.payApiReportIssueOrder, payload)
        return pi.then { }
    }

    /**
     * 向服务器下单
     */
    private fun placeOrder(paymentPackage: PaymentPackage): PromiseInterface<PayOrder> {
        // Builds the server order request from the package and the current game role; a missing
        // role sends empty strings in the role fields.
        val requestURL = Globals.environmentVariables.payApiPlaceOrder
        val serverID = Globals.currentGameRole?.serverID ?: ""
        val platform = Globals.currentGameRole?.serverType?.platform ?: ""
        val roleName = Globals.currentGameRole?.roleName ?: ""
        val roleID = Globals.currentGameRole?.roleID ?: ""
        val passParams: MutableMap<String, Any> = mutableMapOf()
        passParams["amount_id"] = paymentPackage.amountId
        // The package is identified by amount_id; product_id is sent empty.
        passParams["product_id"] = ""
        passParams["user_id"] = Globals.currentPlayerId
        passParams["merchant_shop_server_id"] = serverID
        passParams["merchant_shop_server_type"] = platform
        passParams["user_role"] = roleName
        passParams["user_role_id"] = roleID
        // With no current role, a null level turns into the string "null" through toString.
        passParams["user_role_level"] =  Globals.currentGameRole?.level.toString()
        passParams["user_pay_ip"] = ""
        passParams["ad_source"] = ""
        passParams["optional_params"] = PaymentOptionalParams(paymentPackage.extensionParam).toJsonString()
        passParams["version"] = SdkReleaseInfo.version
        passParams["channel_code"] = paymentPackage.channel.code

        // The server reply is parsed into the PayOrder that the placed callback works with.
        return this.requestApi(requestURL, passParams).then { PayOrder(it) }
    }

    /**
     * Sends each event to paymentHandler at most once per purchase. The only exception is the
     * delivery-check pair, which unblock each other, so START, DONE, START, DONE can repeat across
     * polling rounds.
     */
    internal fun disPatchEvent(event: PaymentEvent, order: PayOrder) {
        // Any event already recorded since the last clear in purchase is dropped silently.
        if (dispatchedEvents[event] != null) {
            return
        }
        when (event) {
            PaymentEvent.CHECK_DELIVERY_STATUS_START -> {
                dispatchedEvents.remove(PaymentEvent.CHECK_DELIVERY_STATUS_DONE)
            }
            PaymentEvent.CHECK_DELIVERY_STATUS_DONE -> {
                dispatchedEvents.remove(PaymentEvent.CHECK_DELIVERY_STATUS_START)
            }
            else -> {
                // Every other event passes through here; this is only a debug log, and the event
                // is still recorded and dispatched.
                mdebug("unknown patch event")
            }
        }
        dispatchedEvents[event] = true
        this.engine.paymentHandler.onProcessEvent(event, order)
    }

    /**
     * Fetches the player's past orders; the reply must be a JSON array, and each element becomes
     * one PayOrder.
     */
    fun getHistoryOrders(): Promise<Array<PayOrder>> {
        val payload: () -> Map<String, Any> = { mapOf("user_id" to Globals.currentPlayerId) }
        val pi = this.requestApi(Globals.environmentVariables.payApiHistoryOrders, payload())
        val promise = Promise<Array<PayOrder>>(pi)
        pi.then { response -> promise.resolve(response.jsonArray.map { PayOrder(it) }.toTypedArray()) }
            .otherwise { err -> promise.reject(err) }
        return promise
    }

    internal fun getOrderDeliveryStatus(payOrder: PayOrder): PromiseInterface<PayOrder> {
        // OrderDeliveryStatusHandler turns the reply into the returned PayOrder for the polling
        // step.
        return this.requestApi(Globals.environmentVariables.payApiOrderStatus, mapOf("order_id" to payOrder.orderId)).then(OrderDeliveryStatusHandler(payOrder))
    }

    /**
     * The reply is read as a JSON primitive and converted to a Double.
     */
    fun getOrderUSDCost(orderId: String): Promise<Double> {
        val payload: () -> Map<String, Any> = { mapOf("order_id" to orderId) }
        val fallback: () -> Double = { 0.0 }
        val pi = this.requestApi(Globals.environmentVariables.payApiOrderUSDCost, payload())
        val promise = Promise<Double>(pi)
        pi.then { response -> promise.resolve(response.primitive.double) }
            .otherwise { err -> promise.reject(err) }
        return promise
    }

    /**
     * The sandbox flag overrides the channel, so every channel uses the single sandbox endpoint
     * while it is set.
     */
    internal fun verifyOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        // 使用测试服验证
        if (Globals.isSandBox) {
            return this.verifySandBoxOrder(payOrder)
        }
        return when (payOrder.channelType) {
            PayChannelType.IOS -> this.verifyAppleOrder(payOrder)
            PayChannelType.GOOGLE -> this.verifyGooglePlayOrder(payOrder)
            PayChannelType.ONESTORE -> this.verifyOneStoreOrder(payOrder)
            PayChannelType.SAMSUNG -> this.verifySamsungOrder(payOrder)
            PayChannelType.HUAWEI -> this.verifyHuaweiOrder(payOrder)
            else -> {
                mdebug("[Purchase:verifyOrder] verifyOrder invalid channel type:" + payOrder.channelType)
                // A rejected promise, not a thrown exception, so callers handle this case in their
                // otherwise branches.
                Promise.rejectedPromise(InvalidChannelTypeError("invalid channel type:" + payOrder.channelType))
            }
        }
    }

    /**
     * 沙盒环境订单验证
     */
    private fun verifySandBoxOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        // Sandbox verification sends only the server order id under the key orderId.
        return this.requestApi(Globals.environmentVariables.payApiOrderVerify, mapOf("orderId" to payOrder.orderId)).then(PaymentServiceVerifySandBoxOrderClosure)
    }

    /**
     * 苹果支付验证
     */
    private fun verifyAppleOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        val apiEnvironment = Globals.environmentVariables.payApiOrderVerify
        // The path suffix comes from the IOS enum constant, while the other store channels take it
        // from the order's package channel.
        val requestPath = apiEnvironment + PayChannelType.IOS.channel
        val passParams = LinkedHashMap<String, Any>()
        passParams["pay_orderid"] = payOrder.orderId
        passParams["game_code"] = Globals.clientInfo.gameCode
        passParams["uid"] = Globals.currentPlayerId
        passParams["sid"] = Globals.currentServerId
        passParams["role_id"] = Globals.currentRoleId
        passParams["product_id"] = payOrder.productId
        passParams["transaction_id"] = payOrder.channelOrderId
        passParams["local_price"] = payOrder.localPrice.toString()
        passParams["local_currency"] = payOrder.localCurrency
        passParams["local_countrycode"] = payOrder.localCountryCode
        passParams["receipt"] = payOrder.channelToken
        passParams["bundle_id"] = Globals.clientInfo.packageName
        passParams["mobile_code"] = Globals.clientInfo.deviceId
        passParams["ext"] = ""
        passParams["stype"] = ""
        passParams["ip"] = ""

        return this.requestApi(requestPath, passParams).then(PaymentServiceVerifyAppleOrderClosure)
    }

    /**
     * 谷歌Google Play支付验证
     */
    private fun verifyGooglePlayOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        // Path is the shared verify base followed by the channel name of the order's package.
        val requestPath = Globals.environmentVariables.payApiOrderVerify + payOrder.paymentPackage.channel.identifier.channel
        val passParams = mapOf(
            "orderId" to payOrder.orderId,
            "product_id" to payOrder.productId,
            "payLoad" to payOrder.channelPayLoad.toString(),
            "trace_data" to payOrder.originalJson
        )
        return this.requestApi(requestPath, passParams).then(PaymentServiceVerifyGooglePlayOrderClosure)
    }

    /**
     * OneStore支付验证
     */
    private fun verifyOneStoreOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        val requestPath = Globals.environmentVariables.payApiOrderVerify + payOrder.paymentPackage.channel.identifier.channel
        val passParams = mapOf(
            "orderId" to payOrder.orderId,
            "productId" to payOrder.productId,
            "product_id" to payOrder.productId,
            "purchaseToken" to payOrder.channelToken,
            "client-info" to Globals.clientInfo.toString(),
        )

        return this.requestApi(requestPath, passParams).then(PaymentServiceVerifyOneStoreOrderClosure)
    }

    /**
     * 三星支付验证
     */
    private fun verifySamsungOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        val requestPath = Globals.environmentVariables.payApiOrderVerify + payOrder.paymentPackage.channel.identifier.channel
        val passParams: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        // Samsung verification needs only the store purchase id and the product id.
        passParams["purchaseID"] = payOrder.channelOrderId
        passParams["product_id"] = payOrder.productId

        return this.requestApi(requestPath, passParams).then(PaymentServiceVerifySamsungOrderClosure)
    }

    /**
     * 华为支付验证
     */
    fun verifyHuaweiOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        val requestPath = Globals.environmentVariables.payApiOrderVerify + PayChannelType.HUAWEI.channel
        val passParams: MutableMap<String, Any> = LinkedHashMap()
        passParams["purchase_info"] = payOrder.originalJson
        passParams["request_type"] = "3"
        return this.requestApi(requestPath, passParams).then(PaymentServiceVerifyHuaweiOrderClosure)
    }

    /**
     * Returns the cached set when present. Calls made before the first reply arrives each send
     * their own request, and the last one to finish is the one cached.
     */
    fun getPackages(): PromiseInterface<PackageSet> {
        val packageSetParser: (PackageSet?) -> Unit = { set -> this.packageSet = set }
        if (packageSet != null) {
            return Promise.resolvedPromise(packageSet as PackageSet)
        }

        val pi = this.requestApi(Globals.environmentVariables.payApiPackageList,
            mapOf(
                "merchant_shop_code" to Globals.clientInfo.gameCode,
                "bundle_id" to Globals.clientInfo.packageName
            )
        )
        // A failed fetch leaves the cache empty, so the next call tries again.
        val promise = Promise<PackageSet>(pi)
        pi.then { response ->
            val set = PackageSet(response)
            packageSetParser(set)
            promise.resolve(set)
        }.otherwise { err -> promise.reject(err) }
        return promise
    }

    /// Generate payload
    internal fun setOrderPayLoad(order: PayOrder) {
        val payLoad = OrderPayLoad(Globals.currentPlayerId, Globals.currentRoleId)
        payLoad.serverId = Globals.currentServerId
        order.channelPayLoad = payLoad
    }

    /**
     * Resolves with the distinct channels that offer the product. An unknown product gives an
     * empty list, not a rejection.
     */
    internal fun getProductChannelList(incompletePackage: PaymentPackage): PromiseInterface<List<PayChannel>> {
        val promise = Promise<List<PayChannel>>()

        this.getPackages()
            .then { set ->
                promise.resolve(set.packageList.filter { it.productId == incompletePackage.productId }.map { it.channel }.distinct())
            }
            .otherwise { err -> promise.reject(err) }

        return promise
    }

    /**
     * Matches on both product id and channel code and takes the first hit in package-list order.
     */
    internal fun getProductPackage(incompletePackage: PaymentPackage): PromiseInterface<PaymentPackage> {
        val promise = Promise<PaymentPackage>()

        val packages = this.getPackages()
        packages.then { set ->
            val matched = set.packageList.firstOrNull { it.productId == incompletePackage.productId && it.channel.code == incompletePackage.channel.code }
            if (matched != null) {
                // This changes the cached package itself, so the extension param stays on the
                // cached entry for later lookups.
                matched.extensionParam = incompletePackage.extensionParam
                promise.resolve(matched)
            } else {
                // No package matched both the product and the channel, so the lookup rejects with
                // the product id in the message.
                promise.reject(Throwable("product not found:" + incompletePackage.productId))
            }
        }.otherwise { err -> promise.reject(err) }
        return promise
    }

    /**
     * Storage is keyed by persistentKey, so saving the same order again overwrites the earlier
     * entry rather than adding a new one.
     */
    internal fun savePaymentOrder(order: PayOrder) {
        // Old orders are never written, so they cannot be stored twice.
        if (order.channelIsOldOrder) {
            return
        }

        this.engine.paymentOrderStorage.set(order.persistentKey, order.toString())
        mdebug("[payment-save] order-id=${order.orderId}")
    }

    internal fun removeStoredPayOrder(order: PayOrder) {
        this.engine.paymentOrderStorage.remove(order.persistentKey)
    }

    /**
     * Asks the store handler to consume the order. It retries straight away after each failure,
     * with no wait, and rejects with the last error once the attempts run out.
     */
    internal fun startConsumeOrder(order: PayOrder): PromiseInterface<Unit> {
        val promise = Promise<Unit>()
        var delayIndex = 0
        fun consumeAttempt() {
            engine.paymentHandler.consumeChannelOrder(order).then {
                promise.resolve(Unit)
            }.otherwise { err ->
                delayIndex += 1
                if (delayIndex < maxCheckOrderStatusTryTimes) {
                    consumeAttempt()
                } else {
                    promise.reject(err)
                }
            }
        }
        consumeAttempt()
        return promise
    }

    internal fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
        // old orders use their own toast wording
        var type = type
        // Only these three types have an old-order variant; any other type is shown unchanged.
        if (order.channelIsOldOrder) {
            when (type) {
                PaymentProcessToastType.PURCHASED_STATUS_PENDING -> type = PaymentProcessToastType.PURCHASED_STATUS_PENDING_OLD
                PaymentProcessToastType.ACKNOWLEDGED_FAILED -> type = PaymentProcessToastType.ACKNOWLEDGED_FAILED_OLD
                PaymentProcessToastType.VERIFY_FAILED -> type = PaymentProcessToastType.VERIFY_FAILED_OLD
                else -> {}
            }
        }
        this.engine.paymentHandler.promptToast(type, order)
    }

    /**
     * Hands the reason to paymentHandler; prePurchaseVerification waits for this to settle before
     * it rejects.
     */
    internal fun startPromoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        return this.engine.paymentHandler.promoteUserInteraction(reason, order)
    }

    /**
     * Replays every stored order: purchased ones are verified, pending ones are reported, and all
     * others are deleted.
     */
    fun runUncompletedCachedOrderDealProcess() {
        val validOrderAndAddIfRequired: (PayOrder) -> Unit = { payOrder ->
            doVerifyOrder(payOrder)
        }
        val purchasePending: (PayOrder) -> Unit = { payOrder ->
            // iOS 订单不上报
            if (payOrder.channelType != PayChannelType.IOS) {
                this.startReportIssueOrder(payOrder)
            }
        }
        mdebug("start runUncompletedCachedOrderDealProcess()")
        for (key in this.engine.paymentOrderStorage.allKeys()) {
            mdebug("[UCO] got cached order key: $key")

            // Entries with an empty stored value are removed inside getCachedOrderWithKey, and
            // null comes back.
            val order = this.getCachedOrderWithKey(key)

            if (order !is PayOrder) {
                this.engine.paymentOrderStorage.remove(key)
                continue
            }

            when (order.channelPurchaseStatus) {
                // doVerifyOrder fills in a missing order id and reports the order instead when no
                // role or server is set.
                PurchaseStatus.PURCHASED -> validOrderAndAddIfRequired(order)
                // Pending iOS orders are neither reported nor removed, so they stay in storage and
                // come up again on every run.
                PurchaseStatus.PENDING -> purchasePending(order)
                else -> {
                    // Any other purchase status is dropped from storage without contacting the
                    // server.
                    this.removeStoredPayOrder(order)
                }
            }
        }
    }

    private fun getCachedOrderWithKey(key: String): PayOrder? {
        val raw = this.engine.paymentOrderStorage.get(key)
        // An empty stored value is deleted and treated as no order.
        if (raw.isEmpty()) {
            this.engine.paymentOrderStorage.remove(key)
            return null
        }
        val o = JSON.stableJSON.parseJson(raw)
        val order = PayOrder(o)
        mdebug("[deal-cached-order] order-id=${order.orderId} purchase=${order.channelPurchaseStatus} acknowledged=${order.channelIsAcknowledged}")
        return order
    }

    /**
     * The checks run in this order, and the first failure decides the rejection message. Without a
     * remote game config, both the charge switch and the real-name check are skipped.
     */
    private fun prePurchaseVerification(): Promise<Unit> {
        if (Globals.currentPlayerId.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Purchase failed for current player is empty"))
        }
        if (Globals.currentRoleId.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Purchase failed for current role is empty"))
        }
        if (Globals.currentServerId.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Purchase failed for current server id is empty"))
        }
        val remoteGameConfig = Globals.remoteGameConfig
        if (remoteGameConfig != null && !remoteGameConfig.chargeAllowed) {
            return Promise.rejectedPromise(Throwable("Function not open"))
        }
        if (remoteGameConfig != null && Globals.currentPlayer != null) {
            val antiAddiction = Globals.currentPlayer?.antiAddiction
            if (antiAddiction != null) {
                // 开启实名认证且用户未实名
                if (remoteGameConfig.antiAddictionConfig.isAvailable && !antiAddiction.isSocialIdentified) {
                    val promise = Promise<Unit>()
                    // The rejection waits until the user-interaction promise settles, whatever its
                    // outcome, and then always rejects.
                    this.startPromoteUserInteraction(NoRealNameAuthenticationReason("No Real Name Authentication"), PayOrder("")).eventually {
                        promise.reject(NoRealNameAuthenticationReason("No Real Name Authentication"))
                    }
                    return promise
                }
            }
        }

        return Promise.resolvedPromise(Unit)
    }

    /**
     * Scans the stored orders in reversed key order. An exact channel order id match wins;
     * otherwise the newest order with the same product and channel type is taken.
     */
    private fun getMatchedLatestCachedOrder(channelOrderId: String, productId: String, channelType: PayChannelType): PayOrder? {
        var matchedOrder: PayOrder? = null
        val paymentOrderKeys = this.engine.paymentOrderStorage.allKeys().reversed()
        for (key in paymentOrderKeys) {
            val order = this.getCachedOrderWithKey(key)
            if (order !is PayOrder) {
                this.engine.paymentOrderStorage.remove(key)
                continue
            }

            // A later exact match replaces an earlier one, so the last one scanned wins.
            if (order.channelOrderId == channelOrderId) {
                matchedOrder = order
                continue
            }
            // 同商品同渠道中取创建时间最新的一笔 (unless the order with that store order id was found)
            if (matchedOrder?.channelOrderId != channelOrderId && order.productId == productId && order.channelType == channelType) {
                val createdAt = matchedOrder?.createdTime ?: 0
                if (createdAt < order.createdTime) {
                    matchedOrder = order
                }
            }
        }
        if (matchedOrder is PayOrder) {
            mdebug("[match-order] found matched order:${matchedOrder.orderId}")
        } else {
            mdebug("[match-order] no matched order found")
        }

        return matchedOrder
    }

    /**
     * Verifies an order outside a live purchase and updates storage from the result. It returns
     * the same promise, so callers see the server's status.
     */
    fun doVerifyOrder(payOrder: PayOrder): PromiseInterface<VerifyStatus> {
        if (payOrder.orderId.isEmpty()) {
            // Orders that come back from the store without a server id borrow it from the best
            // matching stored order; with no match, the id stays empty.
            payOrder.orderId = this.getMatchedLatestCachedOrder(payOrder.channelOrderId, payOrder.productId, payOrder.channelType)?.orderId ?: ""
        }

        // 没有角色信息时无法验证，改为上报服务器
        if (Globals.currentRoleId.isEmpty() || Globals.currentServerId.isEmpty()) {
            this.startReportIssueOrder(payOrder)
            return Promise.rejectedPromise(Throwable("Can not verify order with empty roleInfo"))
        }

        val verify = this.verifyOrder(payOrder)
        verify.then { status ->
            if (status != VerifyStatus.COULD_RETRY) removeStoredPayOrder(payOrder)

            if (status == VerifyStatus.SUCCESS) logRevenue(payOrder)
        }
        verify.otherwise { err ->
            merror(err.message.toString())
            // A failed request re-saves the order so the next cached-order run tries again.
            savePaymentOrder(payOrder)
        }

        return verify
    }

    // 收入上报
    internal fun logRevenue(payOrder: PayOrder) {
        val getPackagePrice: () -> Pair<String, String> = {
            var price = ""
            var priceCurrency = ""
            this.packageSet!!.packageList.forEach { pp: PaymentPackage ->
                if (payOrder.paymentPackage.amountId == pp.amountId) {
                    price = pp.price
                    // Each matching package overwrites the pair, so the last match wins. With no
                    // match, both fields stay empty strings and are logged as they are.
                    priceCurrency = pp.priceCurrency
                }
            }
            Pair(price, priceCurrency)
        }

        if (packageSet != null) {
            val (price, priceCurrency) = getPackagePrice()
            Globals.trackingKit.logRevenue(price, priceCurrency, payOrder.channelOrderId)
        }
    }

    // 支付流程打点
    internal fun logOrder(eventName: String, order: PayOrder, reason: Throwable? = null) {
        val parameters: MutableMap<String, Any> = mutableMapOf(
            "pay_channel" to order.paymentPackage.channel.code,
            "product_id" to order.paymentPackage.productId
        )
        if (order.orderId.isNotEmpty()) {
            parameters["order_id"] = order.orderId
        }
        if (reason != null) {
            // Errors that are not PaymentBaseReason are recorded with reason code 0.
            parameters["reason"] = if (reason is PaymentBaseReason) reason.code else 0
        }
        Globals.trackingKit.logEvent(eventName, parameters, 1)
    }

    /**
     * The exchange rate is only written to the debug log; nothing is stored, and failures are not
     * handled here.
     */
    fun fetchExchangeRate() {
        // 记录汇率
        this.requestApi(Globals.environmentVariables.payExchangeRate, reqMethod = HttpMethod.GET).then { mdebug("[exchange-rate] $it") }
    }
}
