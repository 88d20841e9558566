/*
 * Logs in with a platform, its credentials and a third-party uuid. The outcome is exposed through
 * a fresh promise that the login service's success and failure handlers settle.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.Platform
import games.damo.gamekit.entities.PlatformCredentials
import games.damo.gamekit.entities.Player
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.Promise

/**
 * 处理带平台的登录请求（[platform]，[credentials]，[thirdUuid]）
 */
internal class LoginForPlatformAction(
    val kit: BaseGameKit,
    private val platform: Platform,
    private val credentials: PlatformCredentials,
    private val thirdUuid: String,
) : () -> Promise<Player> {
    override fun invoke(): Promise<Player> {
        val promise = Promise<Player>()
        // The success handler receives this action so that it can reach `kit` and store the
        // player. The failure handler needs only the promise.
        ServiceManager.loginService.login(platform, credentials, thirdUuid).then(LoginForPlatformSuccess(this, promise)).otherwise(LoginForPlatformFailure(promise))
        return promise
    }
}
