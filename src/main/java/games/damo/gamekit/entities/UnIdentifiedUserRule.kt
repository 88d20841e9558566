/*
 * Holds the playtime and payment limits for unidentified users. kotlinx.serialization fills it
 * through the SerialName keys, or the secondary constructor reads it by hand from a JsonElement
 * and falls back to 0 or false for values it cannot read.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Un identified user rule
 *
 */
@Serializable
class UnIdentifiedUserRule() {
    @SerialName("timing_period_days")
    var timingPeriodDays: Int = 0

    @SerialName("total_game_time")
    var totalGameTime: Int = 0

    @SerialName("is_payment_allowed")
    var isPaymentAllowed: Boolean = false

    /**
     * Total game time for minute
     */
    fun getTotalGameTimeForMinute(): Int {
        // Integer division truncates, so 150 gives 2 and anything under 60 gives 0.
        return this.totalGameTime / 60
    }

    /**
     * Reads the rule from a JSON object; missing or mistyped keys fall back to the defaults.
     *
     * @param element
     */
    constructor(element: JsonElement) : this() {
        // An absent key, or a value that intOrNull cannot read, leaves 0.
        timingPeriodDays = (if (element.contains("timing_period_days")) {
            element.jsonObject["timing_period_days"]!!.intOrNull
        } else {
            null
        }) ?: 0

        totalGameTime = (if (element.contains("total_game_time")) {
            element.jsonObject["total_game_time"]!!.intOrNull
        } else {
            null
        }) ?: 0

        val paymentAllowed: Boolean? = if (element.contains("is_payment_allowed")) {
            val value = element.jsonObject["is_payment_allowed"]!!
            // Accepts JSON booleans, non-zero numbers and Y/YES/ON/TRUE strings
            value.booleanOrNull ?: when {
                value.intOrNull != null -> value.int != 0
                value.contentOrNull != null -> when (value.content.uppercase()) {
                    "Y", "YES", "ON", "TRUE" -> true
                    else -> false
                }
                else -> null
            }
        } else {
            null
        }
        // This is null only when the key is absent or no branch matched, and in both cases payment
        // is disallowed.
        isPaymentAllowed = paymentAllowed ?: false
    }
}
