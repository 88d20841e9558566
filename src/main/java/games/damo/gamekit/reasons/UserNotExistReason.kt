package games.damo.gamekit.reasons

/**
 * 用户不存在
 */
class UserNotExistReason(message: String = "") : Throwable(message)
