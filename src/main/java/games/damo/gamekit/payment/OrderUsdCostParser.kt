/*
 * Checks a USD-cost response and either resolves the promise with result.statistics_amount as a
 * Double or rejects it with InvalidResponseReason.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.reasons.InvalidResponseReason
import games.damo.gamekit.utils.Promise

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.content
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains
import games.damo.gamekit.entities.getObjectOrNull

internal object OrderUsdCostParser : (JsonElement, Promise<Double>) -> Unit {
    override operator fun invoke(ele: JsonElement, promise: Promise<Double>) {
        // code is compared through its JSON text, so a numeric 200 passes but the string "200"
        // prints with quotes and is rejected.
        if (!(ele.contains("code") && ele.jsonObject["code"].toString() == "200") || !ele.contains("result")) {
            return promise.reject(InvalidResponseReason())
        }

        val result = ele.jsonObject.getObjectOrNull("result")

        if (result == null) {
            return promise.reject(InvalidResponseReason())
        } else {
            val costUsd = result["statistics_amount"]?.content ?: "0"
            return promise.resolve(costUsd.toDouble())
        }
    }
}
