package games.damo.gamekit.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A survey offered to the player. */
@Serializable
class Questionnaire() {
    var id: String = ""
    var title: String = ""
    var url: String = ""

    constructor(element: JsonElement) : this() {
        id = element.get("id") ?: ""
        title = element.get("title") ?: ""
        url = element.get("url") ?: ""
    }
}
