package games.damo.gamekit.reasons

/**
 *  错误的响应
 */
class BadResponseReason(message: String = "") : Throwable(message)
