package games.damo.gamekit.udp

import games.damo.gamekit.entities.Player
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * 把登录的错误向外层 [Promise] 透出，便于上层统一处理。
 */
internal class LoginServiceLoginReject(private val promise: Promise<Player>) :
    (PromiseInterface<Unit>, Throwable) -> Unit {
    override fun invoke(receiver: PromiseInterface<Unit>, reason: Throwable) {
        promise.reject(reason)
    }
}
