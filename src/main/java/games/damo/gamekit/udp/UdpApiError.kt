/*
 * Turns an API failure, made of a message, a numeric status code and optional extra text, into a
 * more specific reason object. Callers read properReason, which checks the code against single
 * UdpApiStatusCode values first and then against PaymentApiStatusCode ranges, and returns the
 * first match. Some reasons also receive extraInfo, such as block details or an available amount.
 * A code that matches nothing returns the error itself, so the result is never null.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.payment.PaymentApiStatusCode
import games.damo.gamekit.payment.exceptions.ForbiddenPlaceOrderReason
import games.damo.gamekit.payment.exceptions.MinimumAgeLimitReason
import games.damo.gamekit.payment.exceptions.NoRealNameAuthenticationReason
import games.damo.gamekit.payment.exceptions.PaymentBlockReason
import games.damo.gamekit.payment.exceptions.ReachedMaxLimitReason
import games.damo.gamekit.payment.exceptions.RepaymentReason
import games.damo.gamekit.payment.exceptions.SingleTimeMaxLimitReason
import games.damo.gamekit.payment.exceptions.WillReachMaxLimitReason
import games.damo.gamekit.reasons.AgeAntiAddictionReason
import games.damo.gamekit.reasons.BadResponseReason
import games.damo.gamekit.reasons.CredentialMismatchReason
import games.damo.gamekit.reasons.DeviceAntiAddictionReason
import games.damo.gamekit.reasons.DeviceBlockReason
import games.damo.gamekit.reasons.IPBlockReason
import games.damo.gamekit.reasons.MaxTimeAntiAddictionReason
import games.damo.gamekit.reasons.NetworkErrorReason
import games.damo.gamekit.reasons.NoResponseReason
import games.damo.gamekit.reasons.PlayerAlreadyExistReason
import games.damo.gamekit.reasons.PlayerBlockReason
import games.damo.gamekit.reasons.PlayerTokenInvalidReason
import games.damo.gamekit.reasons.ReRealNameVerificationReason
import games.damo.gamekit.reasons.RefreshTokenInvalidReason
import games.damo.gamekit.reasons.ThirdPartyVerificationFailureReason
import games.damo.gamekit.reasons.TimePeriodAntiAddictionReason
import games.damo.gamekit.reasons.UserNotExistReason
import games.damo.gamekit.reasons.UuidNonidenticalReason
import games.damo.gamekit.reasons.VerificationCodeInvalidReason
import games.damo.gamekit.udp.UdpApiStatusCode.*

class UdpApiError constructor(
    override val message: String,
    val code: Int = 0,
    private val extraInfo: String = ""
) : Error(message) {
    // Maps an empty string to 0 and otherwise parses the text as a decimal Int, throwing
    // NumberFormatException on non-numeric text.
    private fun conversionToInt(extra: String): Int {
        return if (extra.isEmpty()) 0 else extra.toInt()
    }

    // This is computed on every read, so each access builds a new reason instance. Order matters:
    // single codes are tested before payment ranges, so if a range also contained one of those
    // codes, the single-code branch would win.
    val properReason: Throwable get() {
        return when {
            /* 已知错误 */

            code == LOGIN_WRONG_PASSWORD.code -> CredentialMismatchReason(message)
            code == LOGIN_USER_NOT_EXIST.code -> UserNotExistReason(message)

            // Joining an existing player and registering an existing user both map to
            // PlayerAlreadyExistReason, so callers cannot tell them apart by reason type.
            code == CONNECT_TO_EXIST_PLAYER.code -> PlayerAlreadyExistReason(message)

            code == REGISTER_USER_ALREADY_EXIST.code -> PlayerAlreadyExistReason(message)
            code == THIRD_PARTY_LOGIN_ERROR.code -> ThirdPartyVerificationFailureReason(message)
            code == UUID_NONIDENTICAL.code -> UuidNonidenticalReason(message)
            code == VERIFICATION_CODE_INVALID.code -> VerificationCodeInvalidReason(message)
            code == PLAYER_TOKEN_INVALID.code -> PlayerTokenInvalidReason(message)
            code == REFRESH_TOKEN_INVALID.code -> RefreshTokenInvalidReason(message)
            // These three codes are the ones used by the shared errors in UdpApiErrorKt, so for
            // example noResponseError.properReason yields NoResponseReason.
            code == HTTP_NO_RESPONSE.code -> NoResponseReason(message)
            code == HTTP_BAD_RESPONSE.code -> BadResponseReason(message)
            code == HTTP_NETWORK_ERROR.code -> NetworkErrorReason(message)
            // Block reasons get extraInfo passed along with the message.
            code == DEVICE_BLOCK.code -> DeviceBlockReason(message, extraInfo)
            code == PLAYER_BLOCK.code -> PlayerBlockReason(message, extraInfo)
            code == IP_BLOCK.code -> IPBlockReason(message, extraInfo)
            // The anti-addiction and re-verification reasons are built without arguments, so the
            // server message and extraInfo are dropped for these codes.
            code == AGE_ANTI_ADDICTION.code -> AgeAntiAddictionReason()
            code == TIME_PERIOD_ANTI_ADDICTION.code -> TimePeriodAntiAddictionReason()
            code == MAX_TIME_ANTI_ADDICTION.code -> MaxTimeAntiAddictionReason()
            code == DEVICE_ANTI_ADDICTION.code -> DeviceAntiAddictionReason()
            code == RE_REAL_NAME_AUTHENTICATION.code -> ReRealNameVerificationReason()

            /* 支付错误 */

            code in PaymentApiStatusCode.PAYMENT_BLOCK.range -> PaymentBlockReason(
                message,
                code
            )


            code in PaymentApiStatusCode.REPAYMENT.range -> RepaymentReason(
                message,
                code
            )

            code in PaymentApiStatusCode.FORBIDDEN_PLACE_ORDER.range -> ForbiddenPlaceOrderReason(
                message,
                code
            )

            code in PaymentApiStatusCode.PAY_MINIMUM_AGE.range -> MinimumAgeLimitReason(
                message,
                code
            )

            code in PaymentApiStatusCode.PAY_SINGLE_TIME_REACH_MAX.range -> SingleTimeMaxLimitReason(
                message,
                code
            )


            // This is the only payment reason that receives extraInfo, passed unchanged as a
            // string for the available amount.
            code in PaymentApiStatusCode.PAY_WILL_REACH_MAX.range -> WillReachMaxLimitReason(
                message,
                code = code,
                availableAmount = extraInfo
            )


            code in PaymentApiStatusCode.PAY_REACHED_MAX.range -> ReachedMaxLimitReason(
                message,
                code
            )


            code in PaymentApiStatusCode.PAY_NO_REAL_NAME_AUTHENTICATION.range -> NoRealNameAuthenticationReason(
                message,
                code
            )


            else -> this
        }
    }
}
