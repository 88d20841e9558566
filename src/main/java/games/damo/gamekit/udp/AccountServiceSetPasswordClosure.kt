/*
 * Callback that turns a JSON response into a Player and resolves the held promise with it.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable
import kotlinx.serialization.json.JsonElement

internal class AccountServiceSetPasswordClosure(
        private val promise: Promise<Player>,
) : (Rejectable, JsonElement) -> Unit {
    /**
     * The receiver argument goes unused, so this path only resolves.
     */
    override operator fun invoke(receiver: Rejectable, element: JsonElement) {
        promise.resolve(Player(element))
    }
}
