/*
 * A singleton that asks the login service for the login history and returns its promise of
 * LoginHistory entries unchanged.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 游戏接口，登录查询历史账号
 */
internal object BaseGameKitGetHistoryAccountsClosure : Function0<PromiseInterface<Array<LoginHistory>>> {

    override fun invoke(): PromiseInterface<Array<LoginHistory>> {
        return ServiceManager.loginService.fetchLoginHistory()
    }
}
