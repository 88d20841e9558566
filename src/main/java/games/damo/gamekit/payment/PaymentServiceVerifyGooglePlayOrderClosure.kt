/*
 * Reads the "code" entry of a Google Play order check response and returns the VerifyStatus that
 * getEnumByValue finds for that text. The mapping is the same as for the other stores' order
 * checks.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.VerifyStatus
import games.damo.gamekit.reasons.InvalidResponseReason
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.content
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

/**
 * As a singleton implementing Function2, this can be passed wherever a (Rejectable, JsonElement)
 * -> VerifyStatus is expected.
 */
internal object PaymentServiceVerifyGooglePlayOrderClosure : Function2<Rejectable, JsonElement, VerifyStatus> {
    override fun invoke(
        rejectable: Rejectable,
        json: JsonElement
    ): VerifyStatus {
        return if (json.contains("code")) {
            val codeString = json.jsonObject["code"]?.content ?: ""
            VerifyStatus.getEnumByValue(codeString)
        } else {
            throw InvalidResponseReason()
        }
    }
}
