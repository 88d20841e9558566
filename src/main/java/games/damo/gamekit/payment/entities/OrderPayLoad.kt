package games.damo.gamekit.payment.entities

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.get
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Who an order is for (player, role, server), sent with the store purchase and its verification. */
@Serializable
class OrderPayLoad(
    @SerialName("player_id") var playerId: String,
    @SerialName("role_id") var roleId: String
) {
    @SerialName("server_id")
    var serverId: String = ""

    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)

    companion object {
        fun getInstanceFromJson(json: JsonObject?): OrderPayLoad? = json?.let {
            OrderPayLoad(it.get<String>("player_id") ?: "", it.get<String>("role_id") ?: "").apply {
                serverId = it.get<String>("server_id") ?: ""
            }
        }
    }
}
