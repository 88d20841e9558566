package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable

internal class BaseGameKitLoginClosure1x9(
    private val expressLogin: BaseGameKitLoginClosure1x7,
    private val promise: Promise<Player>,
) : (Rejectable, Unit) -> PromiseInterface<Player> {
    override fun invoke(receiver: Rejectable, value: Unit): PromiseInterface<Player> =
        expressLogin().takeDelegation(promise)
}
