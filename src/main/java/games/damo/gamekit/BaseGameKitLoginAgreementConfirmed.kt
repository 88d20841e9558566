package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable

internal class BaseGameKitLoginAgreementConfirmed(
    private val expressLogin: BaseGameKitLoginExpressLogin,
    private val promise: Promise<Player>,
) : (Rejectable, Unit) -> PromiseInterface<Player> {
    override fun invoke(receiver: Rejectable, value: Unit): PromiseInterface<Player> =
        expressLogin().takeDelegation(promise)
}
