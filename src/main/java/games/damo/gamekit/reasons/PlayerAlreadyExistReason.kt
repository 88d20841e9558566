package games.damo.gamekit.reasons

/**
 * 玩家已经存在
 */
class PlayerAlreadyExistReason(message: String = "") : Throwable(message)
