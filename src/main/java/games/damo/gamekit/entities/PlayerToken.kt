package games.damo.gamekit.entities

import games.damo.gamekit.mp.timestamp
import kotlinx.serialization.Serializable

/** The player's session token and its expiry (epoch seconds). */
@Serializable
class PlayerToken(var token: String = "", var exp: Int = 0) {
    /** Empty, or past its expiry. */
    val isExpired: Boolean
        get() = token.isEmpty() || exp <= timestamp

    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)
}
