package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.content
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

class PhoneAreaItem(var countryName: String, var countryCode: String, var code: String) {
    constructor(ele: JsonElement): this("", "", "") {
        this.countryName = (when {
            !ele.contains("country_name") -> null
            else -> {
                val e = ele.jsonObject["country_name"]!!
                when (String::class) {
                    Boolean::class-> (e.booleanOrNull) ?: run {
                        when {
                            e.intOrNull != null -> e.int != 0
                            e.contentOrNull != null -> {
                                when (e.content!!.toUpperCase()) {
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
                                when (e.content!!.toUpperCase()) {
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

        this.code = (when {
            !ele.contains("code") -> null
            else -> {
                val e = ele.jsonObject["code"]!!
                when (String::class) {
                    Boolean::class-> (e.booleanOrNull) ?: run {
                        when {
                            e.intOrNull != null -> e.int != 0
                            e.contentOrNull != null -> {
                                when (e.content!!.toUpperCase()) {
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

    fun getIdentifierKey(): String {
        return "${countryCode}${countryName}+${code}".toLowerCase()
    }
}
