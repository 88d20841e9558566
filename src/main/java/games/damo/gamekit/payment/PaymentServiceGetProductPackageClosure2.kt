package games.damo.gamekit.payment

import games.damo.gamekit.logging.merror
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceGetProductPackageClosure2(
	private val promise:Promise<*>
):Function2<PromiseInterface<Unit>, Throwable, Unit> {

	override fun invoke(p1: PromiseInterface<Unit>, p2: Throwable) {
		merror(p2.message.orEmpty())
		promise.reject(p2)
	}
}
