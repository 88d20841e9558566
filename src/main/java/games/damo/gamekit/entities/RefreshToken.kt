/*
 * Holds a serializable refresh token with its expiry, and treats it as expired when the token is
 * empty or expiry falls within a margin of now.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.mp.timestamp
import kotlinx.serialization.Serializable

@Serializable
class RefreshToken(var token: String = "", var exp: Int = 0) {
    val isExpired: Boolean get() {
        if (token == "") {
            mdebug("current refresh token is null")
            return true
        }
        val now = timestamp
        // Margin is 0 in sandbox, else 86400; exp 100000 with now 20000 leaves 80000, which is ≤
        // 86400, so expired.
        val delay = if (Globals.isSandBox()) 0 else 3600 * 24 * 1
        return (exp - now) <= delay
    }

    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)
}
