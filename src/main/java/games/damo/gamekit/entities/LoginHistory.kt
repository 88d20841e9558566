package games.damo.gamekit.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Information about a previous login, either on a public platform or on a device account.
 *
 * @property uuid The user's uuid.
 * @property platform One of the [RevealedPlatform] enum values (which also includes [RevealedPlatform.DEVICE]) that is associated with this login record.
 * @property playerId The player id for the [platform].
 * @property deviceId The device id.
 * @property nickname The user nick name from the [platform]
 * @property lastLoginTime When this user previously logged in to the game.
 * @property gameRoles A list of zero or more game roles.
 *
 */
@Serializable
class LoginHistory {
    var uuid: String = ""
    /**
     * With this default, a new object reports needsUserInteraction() as false.
     */
    var platform: RevealedPlatform = RevealedPlatform.DEVICE
    var playerId: String = ""
    var deviceId: String = ""
    var nickname: String = ""
    var lastLoginTime: String = ""
    var gameRoles: MutableList<GameRole> = ArrayList()

    constructor()

    /**
     * Creates an object from the given [RevealedPlatform]
     */
    constructor(platform: RevealedPlatform) : this() {
        this.platform = platform
    }

    /**
     * Creates an object with information extracted from a JSON element, including the "revealed_platform" and "roles" fields
     */
    constructor(ele: JsonElement) : this() {
        // Absent string fields become empty strings, so none of these properties is ever null.
        uuid = getString(ele, "uuid") ?: ""
        playerId = getString(ele, "player_id") ?: ""
        deviceId = getString(ele, "device_id") ?: ""
        nickname = getString(ele, "nickname") ?: ""
        lastLoginTime = getString(ele, "last_login_time") ?: ""
        // An absent "revealed_platform" is passed as an empty string, with DEVICE given as the
        // fallback platform.
        platform = RevealedPlatform.getEnumByValue(getString(ele, "revealed_platform") ?: "", RevealedPlatform.DEVICE)

        // Without a "roles" field, gameRoles stays an empty list.
        if (ele.contains("roles")) {
            for (jsEle in ele.jsonObject.getArray("roles")) {
                gameRoles.add(GameRole(jsEle))
            }
        }
    }

    /**
     * Returns true unless the [platform] is [RevealedPlatform.DEVICE].
     */
    fun needsUserInteraction(): Boolean {
        // Identity comparison is enough here because each enum entry is a single instance.
        return platform !== RevealedPlatform.DEVICE
    }
}
