package games.damo.gamekit.reasons

/**
 * 凭证过期
 */
class CredentialExpiredReason(message: String = "") : Throwable(message)
