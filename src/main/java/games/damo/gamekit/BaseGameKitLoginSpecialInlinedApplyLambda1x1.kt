package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Rejectable

internal class BaseGameKitLoginSpecialInlinedApplyLambda1x1(
    private val gameKit: BaseGameKit,
    private val checkPrompt: BaseGameKitLoginClosure1x5,
) : (Rejectable, Player) -> Unit {
    override fun invoke(receiver: Rejectable, player: Player) {
        gameKit.currentPlayer = player
        checkPrompt(player)
    }
}
