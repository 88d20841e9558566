/*
 * Stores the player returned by a password change on the kit, reached through the action's `kit`
 * field.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Rejectable

internal class SetPasswordSuccess(private val outer: SetPasswordAction) : (Rejectable, Player) -> Unit {
    override fun invoke(rejectable: Rejectable, player: Player) {
        outer.kit.currentPlayer = player
    }
}
