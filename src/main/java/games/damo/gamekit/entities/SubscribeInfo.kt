/*
 * Carries a device token with the SDK version and language for a subscription, serializable
 * through kotlinx, rebuildable from parsed JSON and comparable by value.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class SubscribeInfo(
    @SerialName("device_token")
    var deviceToken: String
) {
    @SerialName("sdk_version")
    var sdkVersion: String = "7.8.9"
    var language: String = Globals.currentLanguage.lang

    /**
     * Absent keys yield empty strings rather than the property defaults, because each field is
     * reassigned after the primary constructor runs.
     */
    constructor(element: JsonElement) : this(element.getOrNull<String>("device_token") ?: "") {
        this.deviceToken = element.getOrNull<String>("device_token") ?: ""
        this.sdkVersion = element.getOrNull<String>("sdk_version") ?: ""
        this.language = element.getOrNull<String>("language") ?: ""
    }

    /**
     * Field-by-field check, since equals is not overridden here.
     */
    fun equalTo(info: SubscribeInfo): Boolean {
        return this.deviceToken == info.deviceToken &&
                this.language == info.language &&
                info.sdkVersion == this.sdkVersion
    }

    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
