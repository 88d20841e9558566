/*
 * Builds the signed parameters for asking the USD cost of one order, made of two fixed values plus
 * the given order id, and adds a lowercase md5 sign.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.utils.getSortedMap
import games.damo.gamekit.utils.mapToJsonString
import games.damo.gamekit.utils.md5Hash

internal class OrderUsdCostParams(private val orderId: String) : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        val paramsMap = getSortedMap(
            mapOf(
                "sign_type" to "merchant",
                "merchant_id" to "merchant@shop.example",
                "order_id" to orderId
            )
        )
        // Signature: md5 of the sorted params as JSON without quotes, followed by the salt
        val signToMd5 = "${mapToJsonString(paramsMap).replace("\"", "")}${Globals.environmentVariables.payApiSignSalt}"
        // The sign is put into a copy after hashing, so it is left out of the signed text and the
        // returned map has four entries.
        return paramsMap.toMutableMap().also { wrappedParams ->
            wrappedParams["sign"] = signToMd5.md5Hash().lowercase()
        }
    }
}
