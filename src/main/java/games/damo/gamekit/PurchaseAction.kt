/*
 * Captures a payment package and a finish event so that a purchase can run later as a
 * parameterless function. Invoking it passes both to the payment service and returns that
 * service's purchase result promise as is.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.payment.entities.PurchaseEvent
import games.damo.gamekit.payment.entities.PurchaseResult
import games.damo.gamekit.utils.PromiseInterface

internal class PurchaseAction(
    private val paymentPackage: PaymentPackage,
    private val finishEvent: PurchaseEvent,
) : () -> PromiseInterface<PurchaseResult> {
    override fun invoke(): PromiseInterface<PurchaseResult> {
        return ServiceManager.paymentService.purchase(paymentPackage, finishEvent)
    }
}
