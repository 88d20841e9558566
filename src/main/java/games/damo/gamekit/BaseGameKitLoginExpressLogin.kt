package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitLoginExpressLogin(
    private val gameKit: BaseGameKit,
    private val checkPrompt: BaseGameKitLoginPromptsAfterLogin,
) : () -> PromiseInterface<Player> {

    override fun invoke(): PromiseInterface<Player> {
        return ServiceManager.loginService.expressLogin()
            .apply {
                then { _, player ->
                    gameKit.currentPlayer = player
                    checkPrompt(player)
                }
            }
    }
}
