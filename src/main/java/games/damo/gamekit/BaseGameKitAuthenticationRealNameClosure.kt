/*
 * Wraps a real-name verification request as a no-argument function: the name and ID number
 * captured at construction go to ServiceManager.udpService only when invoke is called.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.AntiAddiction
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class BaseGameKitAuthenticationRealNameClosure(
        private val realName: String,
        private val socialNumber: String
): Function0<PromiseInterface<AntiAddiction>> {

    /**
     * 实名制验证接口
     */
    override fun invoke(): PromiseInterface<AntiAddiction> {
        return ServiceManager.udpService.authenticationRealName(realName, socialNumber)
    }
}
