package games.damo.gamekit.reasons

/**
 *  需要重新进行实名认证
 */
class ReRealNameVerificationReason(message: String = "", val age: Int = 0) : Throwable(message)
