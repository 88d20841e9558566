package games.damo.gamekit.reasons

/**
 * 设备黑名单被拒绝登陆
 */
class DeviceBlockReason(message: String = "", val token: String) : Throwable(message)
