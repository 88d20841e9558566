/*
 * A singleton that returns the account service's promise of PlatformConnectionInfo entries. It
 * passes no player argument and leaves the kit's stored player untouched.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.PlatformConnectionInfo
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 获取当前玩家的绑定关系
 */
internal object BaseGameKitGetPlayerConnectedPlatformsClosure : Function0<PromiseInterface<Array<PlatformConnectionInfo>>> {

    override fun invoke(): PromiseInterface<Array<PlatformConnectionInfo>> {
        return ServiceManager.accountService.getConnectedPlatforms()
    }
}
