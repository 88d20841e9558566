/*
 * Keeps a snapshot of one player's online session for one role and server, and saves it as JSON
 * under the "online_data" key. A snapshot can be built from a role, restored from stored JSON, or
 * reset with clear. refresh adds the time since recordTime to onlineDuration, restamps recordTime
 * and saves the snapshot. compare checks a snapshot against an earlier one and decides whether the
 * session continues, starts, restarts or ends.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.merror
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class OnlineData() {
    enum class ComparisonResult {
        CONTINUE,
        START,
        RESTART,
        END
    }
    @SerialName("player_id")
    var playerId: String = ""
        set(value) {
            field = value
        }
    @SerialName("role_id")
    var roleID: String = ""
    @SerialName("server_id")
    var serverID: String = ""
    @SerialName("record_time")
    var recordTime: Int = getTimestamp()
    @SerialName("online_time")
    var onlineDuration: Int = 0
    @SerialName("server_type")
    var serverType: GameRole.ServerType = GameRole.ServerType.UNSET
    var level: Int = 0
    @SerialName("vip_level")
    var vipLevel: Int = 0
    /**
     * serverType is taken from Globals.currentGameRole, not from the gameRole argument, and
     * becomes UNSET when there is no current role.
     */
    constructor(playerId:String, gameRole: GameRole) : this(){
        this.playerId = playerId
        this.roleID = gameRole.roleID
        this.serverID = gameRole.serverID
        this.level = gameRole.level
        this.vipLevel = gameRole.vipLevel
        this.recordTime = getTimestamp()
        this.onlineDuration = 0
        this.serverType = Globals.currentGameRole?.serverType ?: GameRole.ServerType.UNSET
    }

    /**
     * Restores the data from a JSON object.
     * @param element the stored OnlineData JSON object
     * @throws IllegalArgumentException if none of role_id, server_id, record_time and online_time is present
     */
    constructor(element: JsonElement) : this() {
        // A key that is absent keeps the field's default, so recordTime stays the current
        // timestamp. A key that is present but yields null falls back to an empty string or 0.
        val jo = element.jsonObject
        if (jo.jsonObject.containsKey("player_id")) {
            this.playerId = element.jsonObject["player_id"]?.contentOrNull ?: ""
        }
        if (jo.jsonObject.containsKey("role_id")) {
            this.roleID = element.jsonObject["role_id"]?.contentOrNull ?: ""
        }
        if (jo.jsonObject.containsKey("server_id")) {
            this.serverID = element.jsonObject["server_id"]?.contentOrNull ?: ""
        }
        if (jo.jsonObject.containsKey("server_type")) {
            val st =  element.jsonObject["server_type"]?.contentOrNull ?: ""
            this.serverType = GameRole.ServerType.getEnumByValue(st)
        }
        if (jo.jsonObject.containsKey("record_time")) {
            this.recordTime = element.jsonObject["record_time"]?.intOrNull ?: 0
        }
        if (jo.jsonObject.containsKey("online_time")) {
            this.onlineDuration = element.jsonObject["online_time"]?.intOrNull ?: 0
        }
        if (jo.jsonObject.containsKey("level")) {
            this.level =  element.jsonObject["level"]?.intOrNull ?: 0
        }
        if (jo.jsonObject.containsKey("vip_level")) {
            this.vipLevel = element.jsonObject["vip_level"]?.intOrNull ?: 0
        }
        // Rejects the input only when all four keys are missing. An object holding only player_id
        // or level fails, but one holding just record_time passes.
        if ( !jo.jsonObject.containsKey("role_id") && !jo.jsonObject.containsKey("server_id") && !jo.jsonObject.containsKey("record_time") && !jo.jsonObject.containsKey("online_time")) {
            require(false) { "Invalid online format" }
        }
    }

    /**
     * clear() always leaves a snapshot that counts as invalid, because it empties both IDs.
     */
    fun isInvalid(): Boolean = roleID.isEmpty() || serverID.isEmpty()

    fun compare(data: OnlineData): ComparisonResult {
        val lastTime = data.recordTime
        val currentTime = recordTime

        // The order of checks matters: an invalid receiver gives END before data is even looked
        // at. Example: with the same role and server, data at 1000 and this at 1300 gives a gap of
        // 300, so RESTART, while 1299 gives CONTINUE. A negative gap also gives CONTINUE.
        if (this.isInvalid()) return ComparisonResult.END else if (data.isInvalid()) return ComparisonResult.START else if (data.roleID != roleID || data.serverID != serverID)
            return ComparisonResult.RESTART else if ((currentTime - lastTime) >= 5 * 60) return ComparisonResult.RESTART
        return ComparisonResult.CONTINUE
    }

    fun recording() {
        // The saved string has the same shape that the JsonElement constructor reads back.
        Globals.persistent.set("online_data", this.toString())
    }

    fun clear() {
        playerId = ""
        roleID = ""
        serverID = ""
        // recordTime is restamped rather than zeroed, so the next refresh measures time from the
        // clear.
        recordTime = getTimestamp()
        onlineDuration = 0
        serverType = GameRole.ServerType.UNSET
        level = 0
        vipLevel = 0

        recording()
    }

    fun refresh() {
        // Time is added only when the clock is strictly past recordTime. For example, recordTime
        // 100 and now 160 adds 60. An equal or earlier clock logs an error and adds nothing, but
        // recordTime is still reset below.
        if (getTimestamp() > recordTime) {
            onlineDuration += (getTimestamp() - recordTime).toInt()
        } else {
            merror("[OnlineListener]: error timestamp = ${getTimestamp()} recordTime = ${recordTime}")
        }
        recordTime = getTimestamp()
        // These values are copied from the current role, and become 0 or UNSET when there is none.
        level = Globals.currentGameRole?.level ?: 0
        vipLevel = Globals.currentGameRole?.vipLevel ?: 0
        serverType = Globals.currentGameRole?.serverType ?: GameRole.ServerType.UNSET

        recording()
    }
    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)
}
