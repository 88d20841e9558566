package games.damo.gamekit.reasons

/**
 *  第三方验证失败
 */
class ThirdPartyVerificationFailureReason(message: String = "") : Throwable(message)
