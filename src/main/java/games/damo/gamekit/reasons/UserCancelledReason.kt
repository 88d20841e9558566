package games.damo.gamekit.reasons

/**
 * 用户取消登录
 */
class UserCancelledReason : Throwable()
