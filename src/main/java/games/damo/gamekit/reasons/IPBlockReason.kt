package games.damo.gamekit.reasons

/**
 * IP黑名单被拒绝登陆
 */
class IPBlockReason(message: String = "", val token: String) : Throwable(message)
