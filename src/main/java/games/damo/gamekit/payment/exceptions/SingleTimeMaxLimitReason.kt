/*
 * Internal PaymentBaseReason subtype whose message and code both have defaults.
 */
package games.damo.gamekit.payment.exceptions

internal open class SingleTimeMaxLimitReason(
    message: String = "",
    code: Int = 0
) : PaymentBaseReason(message, code)
