/*
 * Serializable options for a named ad. The secondary constructor binds the current player, looks
 * up the unit id in Globals.thirdPartyTokens.admob, and wraps the extension string in a custom
 * reward whose string form is also stored.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ADMobOptions(var userId: String) {
    var unitId = ""

    @SerialName("custom_reward_string")
    var customRewardString = ""

    @SerialName("custom_reward")
    var customReward: ADMobCustomReward? = null

    constructor(adName: String, extent: String) : this(Globals.currentPlayerId) {
        // An unknown ad name throws here, before any field is set.
        if (!Globals.thirdPartyTokens.admob.containsKey(adName)) {
            throw IllegalArgumentException("Invalid admob format")
        }

        unitId = (Globals.thirdPartyTokens.admob[adName]) ?: ""
        customReward = ADMobCustomReward(ADMobExtent(extent))
        customRewardString = customReward.toString()
    }

    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
