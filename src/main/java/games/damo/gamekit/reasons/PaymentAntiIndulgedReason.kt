package games.damo.gamekit.reasons

/**
 * 支付受防沉迷限制
 */
class PaymentAntiIndulgedReason(message: String = "") : Throwable(message)
