/*
 * Sets a new password with a verification code, and through the success handler stores the
 * returned player as the kit's current player.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

/**
 * 使用验证码设置新密码, 成功后更新当前玩家。
 */
internal class SetPasswordAction(
    val kit: BaseGameKit,
    private val verificationCode: String,
    private val codeType: BaseGameKit.VerificationCodeType,
    private val newPassword: String,
) : () -> PromiseInterface<Unit> {
    override fun invoke(): PromiseInterface<Unit> {
        // Callers get the promise that `then()` yields, typed `Unit`, so the updated player
        // reaches them only through `kit.currentPlayer`.
        return ServiceManager.accountService.setPassword(
            verificationCode = verificationCode,
            codeType = codeType,
            newPassword = newPassword).then(SetPasswordSuccess(this))
    }

}
