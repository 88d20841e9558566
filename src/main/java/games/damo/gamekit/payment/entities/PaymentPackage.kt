/*
 * Models one purchasable payment product, filled either by kotlinx.serialization through the
 * @SerialName keys or by the secondary constructor, which reads a JsonElement field by field. In
 * the constructor, channel and country are built from that same whole element, and any field whose
 * lookup gives null falls back to an empty string, zero or false.
 */
package games.damo.gamekit.payment.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.getOrNull

/**
 * 支付产品实体类
 **/
@Serializable
data class PaymentPackage(
	@SerialName("amount_product_id") var productId: String,
) {
	/**
	 * These defaults apply only on the primary-constructor path: the channel starts as UNKNOWN and
	 * the country code starts empty.
	 */
	var channel: PayChannel = PayChannel(channel = PayChannelType.UNKNOWN)
	var country: PayCountry = PayCountry(countryCode = "")
	@SerialName("amount_id") var amountId: String = ""
	// 虚拟货币
	@SerialName("virtual_goods") var goods: Int = 0
	// 奖励币
	@SerialName("virtual_goods_reward") var reward: Int = 0
	// 产品描述
	@SerialName("package_description") var description: String = ""
	// 展示货币
	@SerialName("show_currency") var showCurrency: String = ""
	// 展示价格
	@SerialName("show_price") var showPrice: String = ""
	// 产品价格
	var price: String = ""
	// 产品货币
	@SerialName("price_currency") var priceCurrency: String = ""
	// 是否推荐
	@SerialName("amount_is_recommend") var isRecommend: Boolean = false
	// 产品类型
	var type: PackageType = PackageType.PACKAGE
	// 扩展字段
	var extensionParam: String = ""
	
	/**
	 * The product id comes from the caller rather than from the JSON element.
	 */
	constructor(serializedJSON: JsonElement, productId: String) : this(productId = productId) {
		this.productId = productId
		this.channel = PayChannel(serializedJSON)
		this.country = PayCountry(serializedJSON)
		this.amountId = serializedJSON.getOrNull<String>("amount_id") ?: ""
		this.goods = serializedJSON.getOrNull<Int>("virtual_goods") ?: 0
		this.reward = serializedJSON.getOrNull<Int>("virtual_goods_reward") ?: 0
		this.description = serializedJSON.getOrNull<String>("package_description") ?: ""
		this.showCurrency = serializedJSON.getOrNull<String>("show_currency") ?: ""
		this.showPrice = serializedJSON.getOrNull<String>("show_price") ?: ""
		this.price = serializedJSON.getOrNull<String>("price") ?: ""
		this.priceCurrency = serializedJSON.getOrNull<String>("price_currency") ?: ""
		this.isRecommend = serializedJSON.getOrNull<Boolean>("amount_is_recommend") ?: false
		// A missing "type" key is passed to PackageType.getEnumByValue as an empty string, so that
		// method decides the resulting type.
		val type = serializedJSON.getOrNull<String>("type")
		this.type = PackageType.getEnumByValue(type ?: "")
	}
}
