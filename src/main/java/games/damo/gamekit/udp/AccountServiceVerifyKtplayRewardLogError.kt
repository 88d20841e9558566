package games.damo.gamekit.udp

import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.PromiseInterface

internal object AccountServiceVerifyKtplayRewardLogError : (PromiseInterface<Unit>, Throwable) -> Unit {
    override operator fun invoke(receiver: PromiseInterface<Unit>, error: Throwable) {
        mdebug(error.message ?: "")
    }
}
