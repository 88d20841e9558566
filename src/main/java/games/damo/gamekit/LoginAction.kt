/*
 * Decides how a login request is served and returns a promise of the resulting player. An enforced
 * switch uses the login service's switch login. A missing or expired current player goes through
 * agreement confirmation and then express login. A current player that is still valid is reused at
 * once. Every route builds the after-login check from a protocol prompt and a connect notice
 * prompt; the switched player's handler and express login receive it, and the reused player has it
 * run immediately.
 */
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
                // The handler is attached, but `pi` itself is returned rather than the promise
                // that `then()` yields.
                pi.then(BaseGameKitLoginSwitchedPlayer(kit, BaseGameKitLoginPromptsAfterLogin(BaseGameKitLoginPromptProtocol(kit), BaseGameKitLoginPromptConnectNotice(kit))))
                pi
            } else {
                val promptConnect = BaseGameKitLoginPromptConnectNotice(kit)
                val promptProtocol = BaseGameKitLoginPromptProtocol(kit)
                val checkPrompt = BaseGameKitLoginPromptsAfterLogin(promptProtocol, promptConnect)
                val expressLogin = BaseGameKitLoginExpressLogin(kit, checkPrompt)
                val confirmAgreement = BaseGameKitLoginConfirmAgreement(kit)
                // This promise is handed to both agreement handlers and returned to the caller. It
                // stays pending until the agreement step settles one way or the other.
                val promise = Promise<Player>()
                confirmAgreement.invoke().then(BaseGameKitLoginAgreementConfirmed(expressLogin, promise)).otherwise(
                    BaseGameKitLoginAgreementRefused(promise))
                promise
            }
        } else {
            val promptConnect = BaseGameKitLoginPromptConnectNotice(kit)
            val promptProtocol = BaseGameKitLoginPromptProtocol(kit)
            val checkPrompt = BaseGameKitLoginPromptsAfterLogin(promptProtocol, promptConnect)
            // The prompts run against the reused player. The promise returned is already resolved
            // with that player and does not wait on the prompts.
            checkPrompt.invoke(kit.currentPlayer!!)
            Promise.resolvedPromise(kit.currentPlayer!!)
        }
    }
}
