/*
 * Failure type extending Throwable directly, so it carries only a message, empty by default, and
 * no numeric code.
 */
package games.damo.gamekit.payment.exceptions

internal open class CheckDeliveryResultFailReason(
    message: String = ""
) : Throwable(message)
