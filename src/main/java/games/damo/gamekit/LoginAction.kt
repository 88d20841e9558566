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
                pi.then(LoginSwitchSuccess(this, LoginSuccessHandler(LoginErrorHandler(this), LoginPlayerHandler(this))))
                pi
            } else {
                val loginStepA = LoginStepA
                val loginStepB = LoginStepB
                val loginPlayerHandler = LoginPlayerHandler(this)
                val loginErrorHandler = LoginErrorHandler(this)
                val loginSuccessHandler = LoginSuccessHandler(loginErrorHandler, loginPlayerHandler)
                val loginSuccessWrapper = LoginSuccessWrapper(this, loginSuccessHandler)
                val loginSourceProvider = LoginSourceProvider(this)
                val promise = Promise<Player>()
                loginSourceProvider.invoke().then(LoginThenHandler(loginSuccessWrapper, promise)).otherwise(
                    LoginOtherwiseHandler(promise))
                promise
            }
        } else {
            val loginStepA = LoginStepA
            val loginStepB = LoginStepB
            val loginPlayerHandler = LoginPlayerHandler(this)
            val loginErrorHandler = LoginErrorHandler(this)
            val loginSuccessHandler = LoginSuccessHandler(loginErrorHandler, loginPlayerHandler)
            loginSuccessHandler.invoke(kit.currentPlayer!!)
            Promise.resolvedPromise(kit.currentPlayer!!)
        }
    }
}
