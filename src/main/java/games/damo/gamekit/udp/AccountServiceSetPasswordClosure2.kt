package games.damo.gamekit.udp

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class AccountServiceSetPasswordClosure2(
    private val promise: Promise<Player>
) : (PromiseInterface<Unit>, Throwable) -> Unit {

    override operator fun invoke(receiver: PromiseInterface<Unit>, it: Throwable) {
        if (it is UdpApiError) {
            promise.reject(it.properReason)
        } else {
            promise.reject(it)
        }
    }
}
