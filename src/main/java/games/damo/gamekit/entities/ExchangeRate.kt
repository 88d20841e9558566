package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.content
import kotlinx.serialization.json.jsonObject

class ExchangeRate {
    var rate: MutableMap<String, String> = mutableMapOf()

    constructor()

    // Reads the rates from the "result" object, each entry as its string content
    constructor(element: JsonElement) : this() {
        // Without a "result" key the map stays empty; a non-object element or "result" value
        // throws instead.
        if (element.jsonObject.containsKey("result")) {
            element.jsonObject["result"]?.jsonObject?.run {
                for ((key, value) in this.entries) {
                    rate.put(key, value.content)
                }
            }
        }
    }
}
