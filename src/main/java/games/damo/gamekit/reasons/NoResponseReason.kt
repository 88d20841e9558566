package games.damo.gamekit.reasons

/**
 * 没有任何响应
 */
class NoResponseReason(message: String = "") : Throwable(message)
