package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager

/**
 * 向服务器请求 Ktplay 奖励校验
 */
internal object BaseGameKitBeginTimerVerifyKtplayReward : Function0<Unit> {

    override fun invoke() {
        ServiceManager.accountService.verifyKtplayReward("", "", true)
    }
}
