package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The anti-addiction rule for identified users aged [fromAge] (inclusive) to [toAge] (exclusive). */
@Serializable
class IdentifiedUserRule() {
    @SerialName("from_age")
    var fromAge: Int = 0

    @SerialName("to_age")
    var toAge: Int = 0

    constructor(element: JsonElement) : this() {
        fromAge = element.get("from_age") ?: 0
        toAge = element.get("to_age") ?: 0
    }
}
