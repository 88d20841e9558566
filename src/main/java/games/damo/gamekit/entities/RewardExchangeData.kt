/*
 * Builds a reward-exchange record for one message. It either captures the current server, role and
 * player from Globals or reloads a copy already saved in persistent storage under a key derived
 * from the message id. The message-id constructor checks storage first, so a record for a given
 * message is saved once and later constructions reuse the stored fields. The string constructor
 * parses that stored JSON back field by field. map() exposes the fields under their wire names,
 * and toString() produces the JSON that save() stores.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import games.damo.gamekit.entities.contentOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
internal class RewardExchangeData() {

    @SerialName("server_id")
    var serverId: String = ""

    @SerialName("role_id")
    var roleId: String = ""

    @SerialName("role_name")
    var roleName: String = ""

    @SerialName("player_id")
    var playerId: String = ""

    var type : String = "0"

    @SerialName("msg_id")
    var messageId: String = ""

    @SerialName("uid")
    var gameUserId: String = ""

    /**
     * Current Globals values are captured and saved only when nothing is stored for this message
     * id. Otherwise every field, including gameUserId, comes from the stored record, so a
     * gameUserId passed in now is ignored.
     */
    constructor(messageId: String, gameUserId: String) : this() {
        val key = "ktplay_reward_for_message_id_$messageId"
        val current = Globals.persistent.get(key)

        if (current.isNullOrEmpty()) {
            this.messageId = messageId
            this.gameUserId = gameUserId
            this.serverId = Globals.currentServerId
            this.roleId = Globals.currentRoleId
            this.roleName = Globals.currentGameRole?.roleName.orEmpty()
            this.playerId = Globals.currentPlayerId
            save()
        } else {
            // Reuse the data stored for this message
            val data = RewardExchangeData(current)
            this.serverId = data.serverId
            this.roleId = data.roleId
            this.roleName = data.roleName
            this.playerId = data.playerId
            this.type = data.type
            this.messageId = data.messageId
            this.gameUserId = data.gameUserId
        }
    }

    /**
     * Fields are filled only when the JSON has "msg_id"; otherwise all of them keep their
     * defaults, which are empty strings and type "0".
     */
    constructor(string: String) : this() {
        val json = JSON.stableJSON.parseJson(string)
        if (json.contains("msg_id")) {
            this.serverId = if (json.contains("server_id")) {
                json.jsonObject["server_id"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }

            this.roleId = if (json.contains("role_id")) {
                json.jsonObject["role_id"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }

            this.roleName = if (json.contains("role_name")) {
                json.jsonObject["role_name"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }

            this.playerId = if (json.contains("player_id")) {
                json.jsonObject["player_id"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }

            this.type = if (json.contains("type")) {
                // Unlike the other fields, type falls back to "0" rather than "" when its content
                // is null, matching the property default.
                json.jsonObject["type"]!!.contentOrNull ?: "0"
            } else {
                "0"
            }

            this.messageId = if (json.contains("msg_id")) {
                json.jsonObject["msg_id"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }

            this.gameUserId = if (json.contains("uid")) {
                json.jsonObject["uid"]!!.contentOrNull.orEmpty()
            } else {
                ""
            }
        }
    }

    fun map() : Map<String, String> {
        val map = mapOf(
            "server_id" to serverId,
            "role_id" to roleId,
            "role_name" to roleName,
            "player_id" to playerId,
            "type" to type,
            "uid" to gameUserId,
            "msg_id" to messageId
        )
        return map
    }

    /**
     * Keyed by messageId, so a later RewardExchangeData(messageId, gameUserId) for the same id
     * finds this entry and takes the reuse branch.
     */
    private fun save() {
        val key = "ktplay_reward_for_message_id_$messageId"
        Globals.persistent.set(key, toString())
    }

    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
