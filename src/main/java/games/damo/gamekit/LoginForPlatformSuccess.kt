/*
 * Success handler for platform login. It stores the player on the kit before resolving the
 * caller's promise, so callbacks on that promise already see the player as current.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

internal class LoginForPlatformSuccess(private val outer: LoginForPlatformAction, private val promise: Promise<Player>) :
    (Rejectable, Player) -> Unit {
    override fun invoke(rejectable: Rejectable, player: Player) {
        outer.kit.currentPlayer = player
        promise.resolve(player)
    }
}
