package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal object BaseGameKitLoginPromptRealName : (Player) -> PromiseInterface<Unit> {

    override fun invoke(player: Player): PromiseInterface<Unit> {
        return if (!player.antiAddiction.isSocialIdentified) {
            PromptManager.promptVerifyRealName()
        } else {
            Promise.resolvedPromise(Unit)
        }
    }
}
