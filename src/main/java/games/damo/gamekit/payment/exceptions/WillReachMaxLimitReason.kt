/*
 * PaymentBaseReason subtype that also carries an availableAmount string with the message and code.
 */
package games.damo.gamekit.payment.exceptions

internal open class WillReachMaxLimitReason(
    message: String = "",
    val availableAmount: String,
    code: Int = 0
) : PaymentBaseReason(message, code)
