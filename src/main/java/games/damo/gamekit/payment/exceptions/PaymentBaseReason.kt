/*
 * Base failure type that stores an integer code alongside the Throwable message; subtypes forward
 * both values here.
 */
package games.damo.gamekit.payment.exceptions

/**
 * Code is exposed as a read-only property, while message is handled by Throwable itself.
 */
open class PaymentBaseReason(message: String = "", val code: Int = 0) : Throwable(message)
