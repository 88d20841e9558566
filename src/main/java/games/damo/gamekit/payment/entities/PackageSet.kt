package games.damo.gamekit.payment.entities

import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.get
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The packages on sale, with their countries and channels.
 *
 * The server's reply: `{"result": {"<country code>": {"<channel code>": [package, ...]}}}`, a package as
 * [PaymentPackage] reads it, its product id in `amount_product_id`.
 */
class PackageSet(
    val packageList: List<PaymentPackage>,
    val countryList: List<PayCountry>,
    val channelList: List<PayChannel>
) {
    constructor(element: JsonElement) : this(parse(element))

    private constructor(packages: List<PaymentPackage>) : this(
        packages, packages.map { it.country }.distinct(), packages.map { it.channel }.distinct()
    )

    companion object {
        private fun parse(element: JsonElement): List<PaymentPackage> {
            if (!element.contains("result")) throw IllegalArgumentException("Invalid package list format")
            val packages = mutableListOf<PaymentPackage>()
            (element.jsonObject["result"] as? JsonObject)?.forEach { (countryCode, channels) ->
                (channels as? JsonObject)?.forEach { (channelCode, list) ->
                    (list as? JsonArray)?.forEach { pkg ->
                        packages += PaymentPackage(pkg, pkg.get<String>("amount_product_id") ?: "").apply {
                            if (channel.code.isEmpty()) channel = PayChannel(channelCode, PayChannelType.getEnumByValue(channelCode))
                            if (country.countryCode.isEmpty()) country = PayCountry(countryCode)
                        }
                    }
                }
            }
            return packages
        }
    }
}
