/*
 * Captures an email, a phone and a code type, and when invoked asks the account service to send a
 * verification code, returning its Boolean promise directly.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class SendVerificationCodeAction(
    private val email: String,
    private val phone: String,
    private val codeType: BaseGameKit.VerificationCodeType,
) : () -> PromiseInterface<Boolean> {
    override fun invoke(): PromiseInterface<Boolean> {
        return ServiceManager.accountService.sendVerificationCode(email, phone, codeType)
    }

}
