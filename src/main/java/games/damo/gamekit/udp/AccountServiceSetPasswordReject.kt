package games.damo.gamekit.udp

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class AccountServiceSetPasswordReject(
    private val promise: Promise<Player>
) : (PromiseInterface<Unit>, Throwable) -> Unit {

    override operator fun invoke(receiver: PromiseInterface<Unit>, error: Throwable) {
        if (error is UdpApiError) {
            promise.reject(error.properReason)
        } else {
            promise.reject(error)
        }
    }
}
