package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Rejectable

internal class BaseGameKitLoginSwitchedPlayer(
    private val gameKit: BaseGameKit,
    private val checkPrompt: BaseGameKitLoginPromptsAfterLogin,
) : (Rejectable, Player) -> Unit {
    override fun invoke(receiver: Rejectable, player: Player) {
        gameKit.currentPlayer = player
        checkPrompt(player)
    }
}
