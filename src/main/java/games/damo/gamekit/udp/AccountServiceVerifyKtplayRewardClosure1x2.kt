package games.damo.gamekit.udp

import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.utils.PromiseInterface

internal object AccountServiceVerifyKtplayRewardClosure1x2 : (PromiseInterface<Unit>, Throwable) -> Unit {
    override operator fun invoke(receiver: PromiseInterface<Unit>, it: Throwable) {
        mdebug(it.message ?: "")
    }
}
