package games.damo.gamekit.payment

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

internal class PaymentServiceGetPackagesClosure3(
    private val resultPromise: Promise<*>
):Function2<PromiseInterface<Unit>, Throwable, Unit> {

    override fun invoke(p1: PromiseInterface<Unit>, p2: Throwable) {
        resultPromise.reject(p2)
    }
}
