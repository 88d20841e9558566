/*
 * Builds a PlatformConnectionInfo from a JSON element by reading three optional string keys. Each
 * key is checked for presence first, and getProperValue then reads and coerces the value. A
 * missing or unreadable uuid or nickname becomes an empty string, and the platform string is
 * resolved to a RevealedPlatform with DEVICE supplied.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.doubleOrNull
import games.damo.gamekit.entities.floatOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import games.damo.gamekit.entities.longOrNull
import kotlinx.serialization.json.jsonObject

data class PlatformConnectionInfo(var uuid: String = "", var nickname: String = "", var platform: RevealedPlatform = RevealedPlatform.DEVICE) {
    /**
     * Every field starts from its constructor default and is overwritten here; none of the reads
     * is allowed to leave a null behind.
     */
    constructor(element: JsonElement) : this() {
        // The contains guard matters because getProperValue applies !! to the looked-up value,
        // which would throw on a missing key.
        this.uuid = if (element.contains("uuid")) {
            element.getProperValue<String>("uuid") ?: ""
        } else {
            ""
        }
        this.nickname = if (element.contains("nickname")) {
            element.getProperValue<String>("nickname") ?: ""
        } else {
            ""
        }
        // An absent or non-string platform reaches getEnumByValue as an empty string, with DEVICE
        // given as the second argument.
        this.platform = RevealedPlatform.getEnumByValue(
            if (element.contains("platform")) {
                element.getProperValue<String>("platform") ?: ""
            } else {
                ""
            },
            RevealedPlatform.DEVICE
        )
    }
}

// Reads the value under key as T; booleans also accept non-zero numbers and "Y", "ON", "YES" or "TRUE"
private inline fun <reified T> JsonElement.getProperValue(key: String): T? {
    // jsonObject requires the element to be a JSON object.
    val value = jsonObject[key]!!
    val result: Any? = when (T::class) {
        // Trace: true stays true; 2 gives true and 0 gives false; "on" uppercases to "ON" and
        // gives true; "no" gives false.
        Boolean::class -> value.booleanOrNull ?: when {
            value.intOrNull != null -> value.int != 0
            value.contentOrNull != null -> when (value.content.uppercase()) {
                "Y", "ON", "YES", "TRUE" -> true
                else -> false
            }
            else -> null
        }
        Int::class -> value.intOrNull
        Long::class -> value.longOrNull
        Double::class -> value.doubleOrNull
        Float::class -> value.floatOrNull
        else -> value.contentOrNull
    }
    // The safe cast returns null instead of throwing when the produced value is not a T, e.g. for
    // a type outside the listed branches.
    return result as? T
}
