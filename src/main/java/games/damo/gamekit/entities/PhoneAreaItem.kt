/*
 * Describes one phone area entry by country name, country code and dialing code, built either from
 * three strings or from a JsonElement. The JSON constructor starts from empty strings and then
 * overwrites each field in turn with that key's content. A field falls back to an empty string
 * when its key is absent or yields no String. identifierKey joins the current values into one
 * lowercase lookup string and is recomputed on every read.
 */
package games.damo.gamekit.entities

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

class PhoneAreaItem(var countryName: String, var countryCode: String, var code: String) {
    /**
     * Each of the three blocks below follows the same path: a missing key gives null, which the
     * as? String ?: "" tail turns into an empty string.
     */
    constructor(ele: JsonElement): this("", "", "") {
        this.countryName = (when {
            !ele.contains("country_name") -> null
            else -> {
                // The !! depends on contains having reported the key, and jsonObject throws if ele
                // is not a JSON object.
                val e = ele.jsonObject["country_name"]!!
                // With String::class as the subject, none of the listed classes match, so the else
                // branch supplies contentOrNull.
                when (String::class) {
                    Boolean::class-> (e.booleanOrNull) ?: run {
                        when {
                            e.intOrNull != null -> e.int != 0
                            e.contentOrNull != null -> {
                                when (e.content!!.uppercase()) {
                                    "ON", "YES", "Y", "TRUE" -> true
                                    else -> false
                                }
                            }
                            else -> null
                        }
                    }
                    Int::class -> e.intOrNull
                    Long::class -> e.longOrNull
                    Double::class -> e.doubleOrNull
                    Float::class -> e.floatOrNull
                    else -> e.contentOrNull
                }
            }
        } as? String) ?: ""

        this.countryCode = (when {
            !ele.contains("country_code") -> null
            else -> {
                val e = ele.jsonObject["country_code"]!!
                when (String::class) {
                    Boolean::class-> (e.booleanOrNull) ?: run {
                        when {
                            e.intOrNull != null -> e.int != 0
                            e.contentOrNull != null -> {
                                when (e.content!!.uppercase()) {
                                    "ON", "YES", "Y", "TRUE" -> true
                                    else -> false
                                }
                            }
                            else -> null
                        }
                    }
                    Int::class -> e.intOrNull
                    Long::class -> e.longOrNull
                    Double::class -> e.doubleOrNull
                    Float::class -> e.floatOrNull
                    else -> e.contentOrNull
                }
            }
        } as? String) ?: ""

        // The same rule applies here: {"code": "86"} gives "86", and a missing code key leaves an
        // empty string.
        this.code = (when {
            !ele.contains("code") -> null
            else -> {
                val e = ele.jsonObject["code"]!!
                when (String::class) {
                    Boolean::class-> (e.booleanOrNull) ?: run {
                        when {
                            e.intOrNull != null -> e.int != 0
                            e.contentOrNull != null -> {
                                when (e.content!!.uppercase()) {
                                    "ON", "YES", "Y", "TRUE" -> true
                                    else -> false
                                }
                            }
                            else -> null
                        }
                    }
                    Int::class -> e.intOrNull
                    Long::class -> e.longOrNull
                    Double::class -> e.doubleOrNull
                    Float::class -> e.floatOrNull
                    else -> e.contentOrNull
                }
            }
        } as? String) ?: ""
    }

    /**
     * Country code and country name are joined with no separator, then a plus sign comes before
     * the dialing code, so CN, China and 86 give cnchina+86.
     */
    val identifierKey: String get() {
        // Kotlin's lowercase() uses the invariant locale, so the key does not change with the
        // device language.
        return "${countryCode}${countryName}+${code}".lowercase()
    }
}
