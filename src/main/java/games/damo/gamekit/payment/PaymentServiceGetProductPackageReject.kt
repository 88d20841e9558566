package games.damo.gamekit.payment

import games.damo.gamekit.logging.merror
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceGetProductPackageReject(
	private val promise:Promise<*>
):Function2<PromiseInterface<Unit>, Throwable, Unit> {

	override fun invoke(receiver: PromiseInterface<Unit>, error: Throwable) {
		merror(error.message.orEmpty())
		promise.reject(error)
	}
}
