package games.damo.gamekit.reasons

/**
 * 该账号已被封禁
 */
class PlayerBlockReason(message: String = "", val token: String) : Throwable(message)
