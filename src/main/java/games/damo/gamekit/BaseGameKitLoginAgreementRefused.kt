package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitLoginAgreementRefused(
    private val promise: Promise<Player>,
) : (PromiseInterface<PromiseInterface<Player>>, Throwable) -> Unit {
    override fun invoke(receiver: PromiseInterface<PromiseInterface<Player>>, reason: Throwable) {
        promise.reject(Throwable("Please confirm agreement at first"))
    }
}
