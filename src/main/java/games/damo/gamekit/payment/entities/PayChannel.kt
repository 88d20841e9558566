package games.damo.gamekit.payment.entities

import games.damo.gamekit.entities.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A payment channel: the server's channel [code] and the store it goes through ([identifier]). */
@Serializable
data class PayChannel(val code: String, val identifier: PayChannelType) {

    constructor(channel: PayChannelType) : this(channel.channel, channel)

    /** From a package's `channel_code` (and `channel_type` when the code is no store name). */
    constructor(element: JsonElement) : this(
        element.get<String>("channel_code") ?: "",
        PayChannelType.getEnumByValue(element.get<String>("channel_type") ?: element.get<String>("channel_code") ?: "")
    )
}
