package games.damo.gamekit.reasons

/**
 *  登陆凭证不匹配
 */
class CredentialMismatchReason(message: String = "") : Throwable(message)
