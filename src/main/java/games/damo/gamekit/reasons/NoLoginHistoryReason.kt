package games.damo.gamekit.reasons

/**
 * 没有登录记录
 */
class NoLoginHistoryReason : Throwable()
