package games.damo.gamekit.reasons

/**
 * 根据国家政策规定，为了保护您的合法权益，您需要进行实名认证后才可继续游戏，请尽快完成认证
 */
class UnRealNameVerificationReason(message: String = "根据国家政策规定，为了保护您的合法权益，您需要进行实名认证后才可继续游戏，请尽快完成认证") :
    AntiAddictionReason(message)
