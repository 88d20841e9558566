package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceGetPackagesReject(
    private val resultPromise: Promise<*>
):Function2<PromiseInterface<Unit>, Throwable, Unit> {

    override fun invoke(receiver: PromiseInterface<Unit>, error: Throwable) {
        resultPromise.reject(error)
    }
}
