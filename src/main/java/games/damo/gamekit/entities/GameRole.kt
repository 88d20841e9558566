/*
 * Models a game character tied to a server and maps it to snake_case JSON keys through
 * kotlinx.serialization; it can also be built by hand from a loose JSON object. A role counts as
 * usable only when both its role ID and server ID are non-empty. init copies every field from
 * another role, clear resets all fields to their defaults, and toString renders the role as JSON.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
open class GameRole(
    @SerialName("role_id") open var roleID: String,
    @SerialName("server_id") open var serverID: String
) {
    enum class ServerType(val platform: String) {
        ALL("all"),
        IOS("ios"),
        ANDROID("android"),
        UNSET("");

        companion object {
            /**
             * Lowercases the input before matching, so "IOS" gives IOS; an empty or unmatched
             * value such as "pc" gives UNSET.
             */
            fun getEnumByValue(platform: String): ServerType {
                if (platform.isEmpty()) {
                    return UNSET
                }
                return values().find {
                    it.platform == platform.lowercase()
                } ?: UNSET
            }
        }
    }

    @SerialName("name")
    open var roleName: String = ""
    open var level: Int = 0
    @SerialName("vip_level")
    open var vipLevel: Int = 0
    open var coins: Int = 0
    @SerialName("server_name")
    var serverName: String = ""
    @SerialName("server_type")
    var serverType: ServerType = ServerType.UNSET
    @SerialName("server_platform")
    var serverPlatform: String = ""
    var avatar: String = "" // 角色头像

    /**
     * Reads the role ID from key "id", not the "role_id" used by the serialized form. Each absent
     * key falls back to "" or 0, and serverType and serverPlatform are not read, so they stay
     * UNSET and "".
     */
    constructor(ele: JsonElement) : this("", "") {
        this.roleID = if (ele.contains("id")) ele.jsonObject["id"]!!.contentOrNull ?: "" else ""
        this.serverID = if (ele.contains("server_id")) ele.jsonObject["server_id"]!!.contentOrNull ?: "" else ""
        this.roleName = if (ele.contains("name")) ele.jsonObject["name"]!!.contentOrNull ?: "" else ""
        this.level = if (ele.contains("level")) ele.jsonObject["level"]!!.intOrNull ?: 0 else 0
        this.vipLevel = if (ele.contains("vip_level")) ele.jsonObject["vip_level"]!!.intOrNull ?: 0 else 0
        this.coins = if (ele.contains("coins")) ele.jsonObject["coins"]!!.intOrNull ?: 0 else 0
        this.serverName = if (ele.contains("server_name")) ele.jsonObject["server_name"]!!.contentOrNull ?: "" else ""
        this.avatar = if (ele.contains("avatar")) ele.jsonObject["avatar"]!!.contentOrNull as? String ?: "" else ""
    }

    fun isAvailable(): Boolean {
        return roleID.isNotEmpty() && serverID.isNotEmpty()
    }

    fun init(gameRole: GameRole) {
        this.roleName = gameRole.roleName
        this.serverName = gameRole.serverName
        this.serverID = gameRole.serverID
        this.serverType = gameRole.serverType
        // Derived from the source's serverType rather than copied from its serverPlatform, so the
        // two fields always agree after init.
        this.serverPlatform = gameRole.serverType.platform
        this.avatar = gameRole.avatar
        this.roleID = gameRole.roleID
        this.level = gameRole.level
        this.vipLevel = gameRole.vipLevel
        this.coins = gameRole.coins
    }

    /**
     * Exact negation of isAvailable.
     */
    fun isInvalid(): Boolean {
        return roleID.isEmpty() || serverID.isEmpty()
    }

    fun clear() {
        roleID = ""
        serverID = ""
        roleName = ""
        level = 0
        vipLevel = 0
        coins = 0
        serverName = ""
        serverType = ServerType.UNSET
        // Uses UNSET's empty platform so serverPlatform matches the reset serverType.
        serverPlatform = ServerType.UNSET.platform
        avatar = ""
    }

    override fun toString(): String {
        // The generated serializer writes keys under their @SerialName names, such as role_id and
        // vip_level.
        return JSON.stableJSON.stringify(serializer(),this@GameRole)
    }

}
