package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServicePurchaseReject(
	private val purchasePromise:Promise<*>
):Function2<PromiseInterface<PromiseInterface<*>>, Throwable, Unit> {

	override fun invoke(receiver: PromiseInterface<PromiseInterface<*>>,verifyErr:Throwable) {
		purchasePromise.reject(verifyErr)
	}
}
