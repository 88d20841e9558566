package games.damo.gamekit.payment.exceptions

/**
 * 商品无法重复支付
 *
 * @property message String
 * @property code Int
 */
open class RepaymentReason(
    message: String = "",
    code: Int = 0
) : PaymentBaseReason(message, code)
