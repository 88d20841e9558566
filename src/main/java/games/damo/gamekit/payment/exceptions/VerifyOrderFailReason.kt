/*
 * Throwable subtype with just an optional message; unlike PaymentBaseReason subtypes, it has no
 * code.
 */
package games.damo.gamekit.payment.exceptions

internal open class VerifyOrderFailReason(
    message: String = ""
) : Throwable(message)
