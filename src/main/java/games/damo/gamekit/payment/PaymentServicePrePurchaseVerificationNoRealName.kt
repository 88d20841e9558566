package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise

internal class PaymentServicePrePurchaseVerificationNoRealName(
	private val promise:Promise<*>
):Function0<Unit> {

	override fun invoke() {
		promise.reject(Throwable("No Real Name Authentication"))
	}
}
