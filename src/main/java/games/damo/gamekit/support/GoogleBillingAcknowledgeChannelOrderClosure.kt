package games.damo.gamekit.support

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import games.damo.gamekit.utils.Promise

/**
 * 주문 확인 응답을 처리하기 위한 리스너
 *
 * 주문 확인을 완료하였을 때 일련의 작업을 진행할 수 있는 리스너를 제공한다.
 *
 * @property promise 일련의 작업을 진행을 위한 promise
 * */
internal class GoogleBillingAcknowledgeChannelOrderClosure(private val promise: Promise<Unit>) : AcknowledgePurchaseResponseListener {
	/**
	 * Only OK resolves. Every other response code rejects with just the debug message, so callers
	 * never see the numeric code.
	 */
	override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
			promise.resolve(Unit)
		} else {
			promise.reject(Throwable(billingResult.debugMessage))
		}
	}
}
