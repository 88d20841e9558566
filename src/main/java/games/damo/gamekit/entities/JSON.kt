/*
 * Holds one shared Json configuration for parsing and encoding, and adds JsonElement extensions
 * that read values leniently. The typed field readers all end in get, which first checks the key
 * through contains and then converts the value according to the reified type. get and the OrNull
 * readers return null on a mismatch, while the plain readers let kotlinx.serialization throw.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

object JSON {
    /** JSON as kotlinx.serialization's old `JsonConfiguration.Stable`: defaults are written. */
    val stableJSON = StableJSON

    object StableJSON {
        /**
         * encodeDefaults writes properties even when they equal their defaults;
         * allowStructuredMapKeys encodes maps with non-primitive keys as flat arrays of
         * alternating keys and values.
         */
        val json = Json {
            encodeDefaults = true
            allowStructuredMapKeys = true
        }

        /**
         * Throws SerializationException on malformed input rather than returning null.
         */
        fun parseJson(string: String): JsonElement = json.parseToJsonElement(string)

        fun <T> stringify(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
    }
}

/// Extensions for `JsonElement` to improve usability; the first ones keep kotlinx.serialization's old (0.20) members.

operator fun JsonElement.contains(key: String): Boolean = this is JsonObject && containsKey(key)

val JsonElement.primitive: JsonPrimitive get() = jsonPrimitive
val JsonElement.content: String get() = jsonPrimitive.content
/**
 * JsonNull is itself a primitive whose content is "null", so it is filtered out here to keep a
 * JSON null from becoming that string.
 */
val JsonElement.contentOrNull: String? get() = (this as? JsonPrimitive)?.let { if (it is kotlinx.serialization.json.JsonNull) null else it.content }
/**
 * Throws when the element is not a primitive or its content does not parse; the OrNull readers
 * below return null in those cases instead.
 */
val JsonElement.int: Int get() = jsonPrimitive.int
val JsonElement.intOrNull: Int? get() = (this as? JsonPrimitive)?.intOrNull
val JsonElement.long: Long get() = jsonPrimitive.long
val JsonElement.longOrNull: Long? get() = (this as? JsonPrimitive)?.longOrNull
val JsonElement.double: Double get() = jsonPrimitive.double
val JsonElement.doubleOrNull: Double? get() = (this as? JsonPrimitive)?.doubleOrNull
val JsonElement.float: Float get() = jsonPrimitive.float
val JsonElement.floatOrNull: Float? get() = (this as? JsonPrimitive)?.floatOrNull
val JsonElement.boolean: Boolean get() = jsonPrimitive.boolean
val JsonElement.booleanOrNull: Boolean? get() = (this as? JsonPrimitive)?.booleanOrNull

/**
 * Throws if the receiver is not an object, if the key is missing, or if the value has the wrong
 * kind.
 */
fun JsonElement.getArray(key: String): JsonArray = jsonObject.getValue(key).jsonArray
fun JsonElement.getObject(key: String): JsonObject = jsonObject.getValue(key).jsonObject
/**
 * Returns null when the receiver is not an object, the key is absent, or the value is not an
 * object.
 */
fun JsonElement.getObjectOrNull(key: String): JsonObject? = (this as? JsonObject)?.get(key) as? JsonObject

/**
 * Get the value of key literally.
 * @param key name of a field.
 * @return null if the key does not exist or the value is not of type `T`; otherwise a `String`, `Int`, `Long`,
 * `Double`, `Float`, or `Boolean`. A `Boolean` may also be read from a non-zero number or from "Y", "YES", "TRUE" or "ON".
 */
inline fun <reified T> JsonElement.get(key: String): T? {
    // contains also requires the receiver to be a JsonObject, so the jsonObject access and the !!
    // below cannot fail.
    if (!contains(key)) {
        return null
    }

    val element = jsonObject[key]!!
    return when {
        // The fallbacks are tried in order. true stays true, 0 gives false through intOrNull,
        // "yes" becomes "YES" and so true, any other text gives false, and a JSON null gives null.
        T::class == Boolean::class -> {
            element.booleanOrNull ?: element.intOrNull?.let {
                it != 0
            } ?: element.contentOrNull?.let {
                when (it.uppercase()) {
                    "Y",
                    "YES",
                    "TRUE",
                    "ON",
                    -> true
                    else -> false
                }
            }
        }
        // For any other T the content text is returned, and the as? T cast turns it to null unless
        // T is String.
        T::class == Int::class -> element.intOrNull
        T::class == Long::class -> element.longOrNull
        T::class == Double::class -> element.doubleOrNull
        T::class == Float::class -> element.floatOrNull
        else -> element.contentOrNull
    } as? T
}

inline fun <reified T> JsonElement.getOrNull(key: String): T? = get<T>(key)

fun JsonElement.getBoolean(key: String): Boolean? = get<Boolean>(key)

fun JsonElement.getInt(key: String): Int? = get<Int>(key)

/**
 * Numbers and booleans come back as their text, so a value of 5 yields "5".
 */
fun getString(ele: JsonElement, key: String): String? = ele.get<String>(key)
