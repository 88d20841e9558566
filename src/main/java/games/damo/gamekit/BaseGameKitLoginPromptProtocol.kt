package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitLoginPromptProtocol(
    private val gameKit: BaseGameKit,
) : (Player) -> PromiseInterface<Unit> {
    override fun invoke(player: Player): PromiseInterface<Unit> {
        val promise = Promise<Unit>(null)
        if (player.promptProtocol) {
            gameKit.engine.showConfirmAgreementView()
                .then { _, _ ->
                    gameKit.reportPrivacyAcceptance()
                    promise.resolve(Unit)
                }
                .otherwise { _, error ->
                    promise.reject(error)
                }
        } else {
            promise.resolve(Unit)
        }
        return promise
    }
}
