package games.damo.gamekit.udp

import games.damo.gamekit.entities.RewardExchangeData
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.Rejectable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.contains

internal class AccountServiceVerifyKtplayRewardResult(
    private val data: RewardExchangeData
): (Rejectable, JsonElement) -> Unit {
    override operator fun invoke(receiver: Rejectable, element: JsonElement) {
        mdebug(element.toString())

        if ("result" in element) {
            val result = element.jsonObject["result"]!!
            // Accepts a boolean, a non-zero number or a truthy string
            val rewarded = (result.booleanOrNull ?: when {
                result.intOrNull != null -> result.int != 0
                result.contentOrNull != null -> when (result.content.uppercase()) {
                    "Y", "ON", "YES", "TRUE" -> true
                    else -> false
                }
                else -> null
            })!!
            if (rewarded) {
                Globals.persistent.remove("ktplay_reward_for_message_id_${data.messageId}")
            }
        }
    }
}
