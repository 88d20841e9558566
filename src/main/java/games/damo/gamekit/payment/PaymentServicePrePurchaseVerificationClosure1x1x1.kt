package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise

internal class PaymentServicePrePurchaseVerificationClosure1x1x1(
	private val promise:Promise<*>
):Function0<Unit> {

	override fun invoke() {
		promise.reject(Throwable("No Real Name Authentication"))
	}
}
