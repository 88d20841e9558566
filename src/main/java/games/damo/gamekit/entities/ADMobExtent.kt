/*
 * Serializable payload holding a game extension map, an SDK map, and the package name and device
 * id read from Globals.clientInfo at construction time; toString renders it through
 * JSON.stableJSON.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ADMobExtent() {
    @SerialName("game_ext")
    private var gameExt: MutableMap<String, String> = mutableMapOf()

    @SerialName("sdk_ext")
    private var sdkExt: MutableMap<String, String> = mutableMapOf()

    @SerialName("bundle_id")
    private var packageName: String = Globals.clientInfo.packageName

    @SerialName("imei")
    private var deviceId: String = Globals.clientInfo.deviceId

    /**
     * The string is stored in gameExt under the key "ext", and sdkExt stays empty.
     */
    constructor(extent: String) : this() {
        gameExt["ext"] = extent
    }

    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
