package games.damo.gamekit.reasons

/**
 *  验证码错误，校验未通过
 */
class VerificationCodeInvalidReason(message: String = "") : Throwable(message)
