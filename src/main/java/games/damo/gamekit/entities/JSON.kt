package games.damo.gamekit.entities

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

object JSON {
    val StableJSON = Json(configuration = JsonConfiguration.Stable)
}
