package games.damo.gamekit.support

import games.damo.gamekit.utils.PromiseInterface

internal object GoogleBillingGetAppStoreProductInfoIgnoreError : (PromiseInterface<Unit>, Throwable) -> Unit {
	override fun invoke(promise: PromiseInterface<Unit>, error: Throwable) {
		/* Ignore the rejection */
	}
}
