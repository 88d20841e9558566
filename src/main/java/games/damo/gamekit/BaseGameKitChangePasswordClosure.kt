/*
 * Wraps a password change as a deferred call that sends both passwords to the account service and
 * then stores the returned player on the kit.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 修改游戏密码的动作
 */
internal class BaseGameKitChangePasswordClosure(
        private val kit: BaseGameKit,
        private val oldPassword: String,
        private val newPassword: String
): Function0<PromiseInterface<Unit>> {

    override fun invoke(): PromiseInterface<Unit> {
        val pi = ServiceManager.accountService.setPassword(oldPassword = oldPassword, newPassword = newPassword)
        // The promise from then is returned rather than pi, so callers get Unit instead of the
        // player data.
        return pi.then {
            // 更新当前玩家数据
            kit.currentPlayer = it
        }
    }
}
