/*
 * PayOrder holds one payment order as built either from its order id alone or from a JSON element.
 * The secondary constructor starts from the defaults of `this("")`. It then overwrites each field
 * from the JSON, accepting both camelCase and snake_case keys and falling back to empty values
 * when a key is missing. `toString` writes the order back out through the same `stableJSON`
 * instance. Equality and hashing depend only on `orderId`.
 */
package games.damo.gamekit.payment.entities

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.doubleOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getObjectOrNull

@Serializable
data class PayOrder(
    @SerialName("order_id")
    var orderId: String
) {
    var isAuditPeriodOrder: Boolean = false
    var productId: String = ""
    /**
     * Kept when the JSON has no `paymentPackage` key, because the JSON constructor falls back to
     * the current value.
     */
    var paymentPackage: PaymentPackage = PaymentPackage("")
    var channelOrderId: String = ""
    var channelToken: String = ""
    var channelSignature: String = ""
    var channelPurchaseStatus: PurchaseStatus = PurchaseStatus.PENDING
    var channelIsAcknowledged: Boolean = false
    var channelPayLoad: OrderPayLoad? = null
    var channelType: PayChannelType = PayChannelType.UNKNOWN
    var channelIsOldOrder: Boolean = false
    var channelPurchaseTime: String = ""
    var oldOrderId: String = ""
    var deliveryStatus: DeliveryStatus = DeliveryStatus.PENDING
    var message: String = ""
    var amount: String = ""
    var currency: String = ""

    /**
     * Same value as `orderId`, so a stored order is keyed by the field that `equals` and
     * `hashCode` use.
     */
    val persistentKey: String
        get() = orderId

    @SerialName("original_json")
    var originalJson: String = ""
    @SerialName("created_time")
    var createdTime: Int = getTimestamp()
    @SerialName("channel_name")
    var channelName: String = ""
    @SerialName("merchant_shop_server_id")
    var gameServer: String = ""
    @SerialName("role_name")
    var roleName: String = ""
    @SerialName("pay_time")
    var payTime: String = ""
    @SerialName("send_time")
    var sendTime: String = ""
    @SerialName("virtual_goods")
    var virtualGoods: String = ""
    @SerialName("virtual_goods_rewards")
    var virtualGoodsRewards: String = ""
    @SerialName("local_currency")
    var localCurrency: String = ""
    @SerialName("local_price")
    var localPrice: Double = 0.0
    @SerialName("local_countrycode")
    var localCountryCode: String = ""

    /**
     * `serializedJSON` must be a JSON object, because `channelPayLoad` is read through
     * `jsonObject`, which throws for any other element.
     */
    constructor(serializedJSON: JsonElement) : this("") {
        orderId = serializedJSON.field("order_id")?.contentOrNull ?: ""
        productId = serializedJSON.field("productId")?.contentOrNull ?: ""
        channelOrderId = serializedJSON.field("channelOrderId")?.contentOrNull ?: ""
        channelToken = serializedJSON.field("channelToken")?.contentOrNull ?: ""
        channelSignature =
            serializedJSON.field("channelSignature")?.contentOrNull ?: ""
        channelIsOldOrder =
            serializedJSON.field("channelIsOldOrder")?.looseBooleanOrNull ?: false
        channelPurchaseTime =
            serializedJSON.field("channelPurchaseTime")?.contentOrNull ?: ""
        // The camelCase key wins. `pay_status` is consulted only when `channelPurchaseStatus` is
        // absent or yields no content. With neither key, `getEnumByValue` receives an empty
        // string.
        channelPurchaseStatus = PurchaseStatus.getEnumByValue(
            serializedJSON.field("channelPurchaseStatus")?.contentOrNull
                ?: serializedJSON.field("pay_status")?.contentOrNull ?: ""
        )
        channelIsAcknowledged =
            serializedJSON.field("channelIsAcknowledged")?.looseBooleanOrNull ?: false
        channelType =
            PayChannelType.getEnumByValue(
                serializedJSON.field("channelType")?.contentOrNull
                    ?: ""
            )
        // Same fallback order as the purchase status: `deliveryStatus` first, then `send_status`,
        // then an empty string.
        deliveryStatus =
            DeliveryStatus.getEnumByValue(
                serializedJSON.field("deliveryStatus")?.contentOrNull
                    ?: serializedJSON.field("send_status")?.contentOrNull ?: ""
            )
        message = serializedJSON.field("message")?.contentOrNull ?: ""
        channelPayLoad = OrderPayLoad.getInstanceFromJson(serializedJSON.jsonObject.getObjectOrNull("channelPayLoad"))
        amount = serializedJSON.field("amount")?.contentOrNull ?: ""
        currency = serializedJSON.field("currency")?.contentOrNull ?: ""
        channelName =
            serializedJSON.field("channel_name")?.contentOrNull ?: ""
        gameServer =
            serializedJSON.field("merchant_shop_server_id")?.contentOrNull
                ?: ""
        roleName = serializedJSON.field("role_name")?.contentOrNull ?: ""
        payTime = serializedJSON.field("pay_time")?.contentOrNull ?: ""
        sendTime = serializedJSON.field("send_time")?.contentOrNull ?: ""
        virtualGoods =
            serializedJSON.field("virtual_goods")?.contentOrNull ?: ""
        virtualGoodsRewards =
            serializedJSON.field("virtual_goods_rewards")?.contentOrNull ?: ""
        createdTime =
            serializedJSON.field("created_time")?.intOrNull ?: createdTime
        localPrice = serializedJSON.field("local_price")?.doubleOrNull
            ?: 0.0
        localCurrency =
            serializedJSON.field("local_currency")?.contentOrNull ?: ""
        localCountryCode =
            serializedJSON.field("local_countrycode")?.contentOrNull ?: ""
        originalJson = serializedJSON.field("original_json")?.contentOrNull ?: ""
        // Decoded with the same `stableJSON` instance that `toString` encodes with. A malformed
        // package throws instead of falling back to the default.
        paymentPackage = serializedJSON.field("paymentPackage")?.let { JSON.stableJSON.json.decodeFromJsonElement(PaymentPackage.serializer(), it) } ?: paymentPackage
        // `audit` is checked first. When it is present, `isAuditPeriodOrder` is ignored even if
        // `audit` yields null and the result defaults to false.
        isAuditPeriodOrder = (serializedJSON.field("audit") ?: serializedJSON.field("isAuditPeriodOrder"))?.looseBooleanOrNull ?: false // server reply / stored order
    }

    /**
     * Yields the JSON encoding rather than the data-class text form, which makes logged orders
     * readable by the JSON constructor.
     */
    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }

    /**
     * Two orders with the same id but different statuses are equal, so sets and maps hold at most
     * one entry per id.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is PayOrder && orderId == other.orderId
    }

    override fun hashCode(): Int {
        return orderId.hashCode()
    }
}

/**
 * Null only when the key is absent. The `!!` relies on `contains` agreeing with the object's key
 * set.
 */
private fun JsonElement.field(key: String): JsonElement? =
    if (contains(key)) jsonObject[key]!! else null

// Accepts JSON booleans, non-zero numbers and "Y"/"ON"/"YES"/"TRUE" (any case) as true.
private val JsonElement.looseBooleanOrNull: Boolean?
    get() = booleanOrNull ?: when {
        intOrNull != null -> int != 0
        contentOrNull != null -> when (content.uppercase()) {
            "Y", "ON", "YES", "TRUE" -> true
            else -> false
        }
        else -> null
    }
