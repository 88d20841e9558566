package games.damo.gamekit.reasons

/**
 * 根据国家政策规定，您的账号已被纳入防沉迷体系，您的账号即将下线，请合理安排游戏时间。
 */
class WillReachMaxTimeAntiAddictionReason(message: String = "根据国家政策规定，您的账号已被纳入防沉迷体系，您的账号即将下线，请合理安排游戏时间。") :
    AntiAddictionReason(message)
