package games.damo.gamekit.tracking

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

/**
 * Takes the JSON object stored under a key and flattens it into a string map. It returns an empty
 * map when the key is absent.
 */
object MDataEventMapExtractor : (JsonElement, String) -> Map<String, String> {
    override fun invoke(element: JsonElement, key: String): Map<String, String> {
        return if (element.contains(key)){
            val map = mutableMapOf<String, String>()
            element.jsonObject[key]!!.jsonObject.entries.forEach { me ->
                map[me.key] = me.value.toString()
            }
            map
        }else emptyMap()
    }
}
