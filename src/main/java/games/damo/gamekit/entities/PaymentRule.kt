/*
 * Holds two spending limits, filled either by the kotlinx serialization plugin through the
 * SerialName keys or by hand from a JsonElement. The JsonElement constructor reads each key on its
 * own and keeps only an Int result. A key that is absent, or whose value gives no Int, leaves that
 * limit at 0 rather than null.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.doubleOrNull
import games.damo.gamekit.entities.floatOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import games.damo.gamekit.entities.longOrNull
import kotlinx.serialization.json.jsonObject

/**
 * The generated serializer uses the same snake_case keys that the JsonElement constructor looks up
 * by hand, so a key change must be made in both places.
 */
@Serializable
class PaymentRule {
    /** 每笔订单最大花费 */
    @SerialName("max_consume_per_order")
    var maxConsumePerOrder: Int = 0
    /** 每月最大花费 */
    @SerialName("max_consume_per_month")
    var maxConsumePerMonth: Int = 0

    constructor()

    constructor(element: JsonElement): this() {
        this.maxConsumePerOrder = when {
            !element.contains("max_consume_per_order") -> null
            else -> {
                val jo = element.jsonObject
                // The non-null assertion relies on contains having found the key, and jsonObject
                // throws if element is not a JSON object.
                val ele = jo["max_consume_per_order"]!!
                // The subject is the constant Int::class, so the Int branch is taken and the value
                // comes from intOrNull, and the as? Int ?: 0 tail turns null into 0.
                when (Int::class) {
                    Boolean::class-> (ele.booleanOrNull) ?: run {
                        when {
                            ele.intOrNull != null -> ele.int != 0
                            ele.contentOrNull != null -> {
                                when (ele.content!!.uppercase()) {
                                    "ON", "YES", "Y", "TRUE" -> true
                                    else -> false
                                }
                            }
                            else -> null
                        }
                    }
                    Int::class -> ele.intOrNull
                    Long::class -> ele.longOrNull
                    Double::class -> ele.doubleOrNull
                    Float::class -> ele.floatOrNull
                    else -> ele.contentOrNull
                }
            }
        } as? Int ?: 0

        // When the key is absent the field keeps its default of 0, so {"max_consume_per_order":
        // 500} gives 500 for the order limit and 0 for the monthly limit.
        if (element.contains("max_consume_per_month")) {
            val jo = element.jsonObject
            val ele = jo["max_consume_per_month"]!!
            this.maxConsumePerMonth = when (Int::class) {
                Boolean::class-> (ele.booleanOrNull) ?: run {
                    when {
                        ele.intOrNull != null -> ele.int != 0
                        ele.contentOrNull != null -> {
                            when (ele.content!!.uppercase()) {
                                "ON", "YES", "Y", "TRUE" -> true
                                else -> false
                            }
                        }
                        else -> null
                    }
                }
                Int::class -> ele.intOrNull
                Long::class -> ele.longOrNull
                Double::class -> ele.doubleOrNull
                Float::class -> ele.floatOrNull
                else -> ele.contentOrNull
            } as? Int ?: 0
        }
    }
}
