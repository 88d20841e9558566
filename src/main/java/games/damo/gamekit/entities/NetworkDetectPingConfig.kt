package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement

/** How often ([count]) and what ([targetList]) to ping when detecting the network. */
class NetworkDetectPingConfig() {
    var count: Int = 0
    var targetList: List<String> = listOf()

    constructor(element: JsonElement) : this() {
        count = element.get("count") ?: 0
        if (element.contains("target_list")) {
            targetList = element.getArray("target_list").mapNotNull { it.contentOrNull }
        }
    }
}
