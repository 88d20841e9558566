package games.damo.gamekit.reasons

/**
 *  用户Token验证失败
 */
class PlayerTokenInvalidReason(message: String = "") : Throwable(message)
