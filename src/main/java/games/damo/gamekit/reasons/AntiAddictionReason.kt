package games.damo.gamekit.reasons

/**
 *  防沉迷类型
 */
abstract class AntiAddictionReason(message: String = "") : Throwable(message)
