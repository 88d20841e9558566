/*
 * Builds the signed parameters for fetching the current player's payment history: a window from 30
 * days back to now, at most 100 orders, and an md5 sign over the other values.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.getTimestamp
import games.damo.gamekit.utils.getSortedMap
import games.damo.gamekit.utils.mapToJsonString
import games.damo.gamekit.utils.md5Hash

internal class HistoryOrdersSignedParams : () -> Map<String, String> {
    override fun invoke(): Map<String, String> {
        val nowSeconds = getTimestamp()
        // With getTimestamp in seconds the window spans 2,592,000 seconds; for example, now =
        // 1,700,000,000 gives start_time 1,697,408,000.
        val startTimeSeconds = getTimestamp() - (60 * 60 * 24 * 30) // 30 days
        val paramsMap = mapOf(
            "merchant_id" to "",
            "merchant_shop_code" to Globals.clientInfo.gameCode,
            "sign_type" to "merchant",
            "user_id" to Globals.currentPlayerId,
            "size" to "100",
            "last_key" to "-1",
            "start_time" to "$startTimeSeconds",
            "end_time" to "$nowSeconds",
            "is_only_send_ok" to "2"
        )
        val sortedParamsMap = getSortedMap(paramsMap)
        // Signature: md5 of the sorted params as JSON without quotes, followed by the salt
        val signToMd5 = "${mapToJsonString(sortedParamsMap).replace("\"", "")}${Globals.environmentVariables.payApiSignSalt}"
        // The sign entry goes into a mutable copy after hashing, so it is not part of the signed
        // text; the hex digest is lowercased.
        return sortedParamsMap.toMutableMap().also { wrappedParams ->
            wrappedParams["sign"] = signToMd5.md5Hash().lowercase()
        }
    }
}
