/*
 * Callback that resolves the held promise with the given player, ignoring the Rejectable it is
 * also handed.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

internal class LoginServiceSilentLoginClosure(private val promise: Promise<Player>) :
    (Rejectable, Player) -> Unit {
    override fun invoke(rejectable: Rejectable, player: Player) {
        promise.resolve(player)
    }

}
