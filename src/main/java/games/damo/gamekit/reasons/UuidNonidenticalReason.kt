package games.damo.gamekit.reasons

/**
 * Uuid不匹配
 */
class UuidNonidenticalReason(message: String = "") : Throwable(message)
