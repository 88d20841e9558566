package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServicePurchaseClosure2(
	private val purchasePromise:Promise<*>
):Function2<PromiseInterface<PromiseInterface<*>>, Throwable, Unit> {

	override fun invoke(p1: PromiseInterface<PromiseInterface<*>>,verifyErr:Throwable) {
		purchasePromise.reject(verifyErr)
	}
}
