package games.damo.gamekit.reasons

/**
 * 无效的响应
 */
class InvalidResponseReason(message: String = "Invalid response") : Throwable(message)
