package games.damo.gamekit.reasons

/**
 * 网络链接错误
 */
class NetworkErrorReason(message: String = "") : Throwable(message)
