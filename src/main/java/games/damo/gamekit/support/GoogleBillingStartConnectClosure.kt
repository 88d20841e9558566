/*
 * Turns the billing client's connection callbacks into the outcome of the init promise. A
 * successful setup resolves it. A failed setup rejects it, and a dropped service also rejects it,
 * but only while it is still pending. This way a later callback never settles it a second time.
 */
package games.damo.gamekit.support

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

/**
 * 구글 결제 서비스와 연결하기 위한 리스너
 *
 * @property initPromise 결제 서비스와 연결 했을 경우 resolve 시키기 위한 promise
 * */
class GoogleBillingStartConnectClosure internal constructor(private val initPromise: Promise<Unit>) : BillingClientStateListener {
	override fun onBillingSetupFinished(billingResult: BillingResult) {
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
			initPromise.resolve(Unit)
		} else if (initPromise.state === PromiseInterface.PromiseState.PENDING) {
			// For example, a debugMessage of "Timeout" with responseCode 2 gives "Timeout(2)".
			val billingResultMessage = "${billingResult.debugMessage}(${billingResult.responseCode})"
			initPromise.reject(Throwable(billingResultMessage))
		}
	}

	override fun onBillingServiceDisconnected() {
		// A disconnect after setup already succeeded or failed is ignored here.
		if (initPromise.state === PromiseInterface.PromiseState.PENDING) {
			initPromise.reject(Throwable("Billing Service Disconnected"))
		}
	}
}
