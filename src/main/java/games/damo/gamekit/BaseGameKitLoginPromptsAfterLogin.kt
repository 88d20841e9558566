package games.damo.gamekit

import games.damo.gamekit.entities.IDFAConfig
import games.damo.gamekit.entities.Player
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.reasons.MaxTimeAntiAddictionReason
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitLoginPromptsAfterLogin(
    private val promptProtocol: BaseGameKitLoginPromptProtocol,
    private val promptConnect: BaseGameKitLoginPromptConnectNotice,
) : (Player) -> Unit {

    override fun invoke(player: Player) {
        PromptManager.promptIDFA(IDFAConfig.Odds.AFTER_LOGIN)
            .eventually {
                promptProtocol(player)
                    .then { _, _ ->
                        // Real-name verification first, then the play-time limit.
                        val info = player.antiAddiction
                        val antiAddictionCheck: PromiseInterface<Unit> = if (!info.isSocialIdentified) {
                            PromptManager.promptVerifyRealName()
                        } else if (info.leftActiveTimeDuration <= 0) {
                            PromptManager.promptAntiAddiction(MaxTimeAntiAddictionReason())
                        } else {
                            Promise.resolvedPromise(Unit)
                        }
                        antiAddictionCheck
                            .then { _, _ ->
                                promptConnect(player)
                            }
                    }
            }
    }
}
