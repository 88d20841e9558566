/*
 * Failure type extending Throwable directly, holding only an optional message and no code.
 */
package games.damo.gamekit.payment.exceptions

internal open class UnknownReason(
    message: String = ""
) : Throwable(message)
