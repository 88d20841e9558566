package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/// A set of extension functions for `JsonElement` to improve usability.

/**
 * Get the value of key literally.
 * @param key name of a field.
 * @return null if the key does not exist or the value is not of type `T`; otherwise a `String`, `Int`, `Long`,
 * `Double`, `Float`, or `Boolean`. A `Boolean` may also be read from a non-zero number or from "Y", "YES", "TRUE" or "ON".
 */
inline fun <reified T> JsonElement.get(key: String): T? {
    if (!contains(key)) {
        return null
    }

    val element = jsonObject[key]!!
    return when {
        T::class == Boolean::class -> {
            element.booleanOrNull ?: element.intOrNull?.let {
                it != 0
            } ?: element.contentOrNull?.let {
                when (it.toUpperCase()) {
                    "Y",
                    "YES",
                    "TRUE",
                    "ON",
                    -> true
                    else -> false
                }
            }
        }
        T::class == Int::class -> element.intOrNull
        T::class == Long::class -> element.longOrNull
        T::class == Double::class -> element.doubleOrNull
        T::class == Float::class -> element.floatOrNull
        else -> element.contentOrNull
    } as? T
}
