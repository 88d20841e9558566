package games.damo.gamekit.reasons

/**
 * RefreshToken无效
 */
class RefreshTokenInvalidReason(message: String = "") : Throwable(message)
