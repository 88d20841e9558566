/*
 * Consumes one order through the engine's payment handler and settles the given promise, retrying
 * a failed consume once before rejecting.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PayOrder
import games.damo.gamekit.utils.Promise
import java.util.concurrent.atomic.AtomicReference

internal class PaymentServiceStartConsumeOrderClosure(
    val service: PaymentService,
    private val order: PayOrder,
    val promise: Promise<Unit>,
    val retryNumber: AtomicReference<Int?>
) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        service.engine.paymentHandler.consumeChannelOrder(order)
            .then {
                promise.resolve(Unit)
            }
            .otherwise {
                // Retry once before giving up
                if((retryNumber.get() ?: 0) >= 1){
                    promise.reject(it)
                } else{
                    // A null count reads as 0, so the first failure sets it to 1 and calls execute
                    // again. A second failure then sees 1 and rejects.
                    retryNumber.set((retryNumber.get() ?: 0) + 1)
                    execute()
                }
            }
    }
}
