/*
 * Wraps binding the game account to a platform account as a deferred call. Invoking it asks the
 * account service to connect with the given credentials and records the resulting player on the
 * kit.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 将游戏账号与平台账号绑定
 */
internal class BaseGameKitConnectClosure (
        private val kit: BaseGameKit,
        private val platform: Platform,
        private val credentials: PlatformCredentials
): Function0<PromiseInterface<Player>> {

    override fun invoke(): PromiseInterface<Player> {
        val pi = ServiceManager.accountService.connect(platform, credentials)
        pi.then {
            // 更新当前玩家数据
            kit.currentPlayer = it
        }
        // The original pi is returned, not the result of then, so callers receive the Player
        // itself.
        return pi
    }
}
