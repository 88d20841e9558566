package games.damo.gamekit.payment.exceptions

/**
 * 无效的渠道
 *
 * @property message String
 * @property code Int
 */
open class InvalidChannelTypeError(
    override val message: String,
    open val code: Int = 0
) :
    Error(message)
