package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class LoginAction(
    private val kit: BaseGameKit,
    private val isSwitchEnforced: Boolean,
) : () -> PromiseInterface<Player> {
    override fun invoke(): PromiseInterface<Player> {
        // 强制切换账号时走切换登录流程
        // 未强制切换且当前玩家未过期时, 直接使用当前玩家
        // 否则重新走登录流程
        return if (isSwitchEnforced || kit.currentPlayer == null || kit.currentPlayer!!.isExpired) {
            if (isSwitchEnforced) {
                kit.trackingKit.logSandboxEvent("switch_account", null)
                val pi = ServiceManager.loginService.expressSwitchLogin()
                pi.then(BaseGameKitLoginSpecialInlinedApplyLambda1x1(kit, BaseGameKitLoginClosure1x5(BaseGameKitLoginClosure1x4(kit), BaseGameKitLoginClosure1x3(kit))))
                pi
            } else {
                val loginPlayerHandler = BaseGameKitLoginClosure1x3(kit)
                val loginErrorHandler = BaseGameKitLoginClosure1x4(kit)
                val loginSuccessHandler = BaseGameKitLoginClosure1x5(loginErrorHandler, loginPlayerHandler)
                val loginSuccessWrapper = BaseGameKitLoginClosure1x7(kit, loginSuccessHandler)
                val loginSourceProvider = BaseGameKitLoginClosure1x8(kit)
                val promise = Promise<Player>()
                loginSourceProvider.invoke().then(BaseGameKitLoginClosure1x9(loginSuccessWrapper, promise)).otherwise(
                    BaseGameKitLoginClosure1x10(promise))
                promise
            }
        } else {
            val loginPlayerHandler = BaseGameKitLoginClosure1x3(kit)
            val loginErrorHandler = BaseGameKitLoginClosure1x4(kit)
            val loginSuccessHandler = BaseGameKitLoginClosure1x5(loginErrorHandler, loginPlayerHandler)
            loginSuccessHandler.invoke(kit.currentPlayer!!)
            Promise.resolvedPromise(kit.currentPlayer!!)
        }
    }
}
