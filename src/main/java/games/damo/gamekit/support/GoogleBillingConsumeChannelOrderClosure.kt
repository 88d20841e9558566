package games.damo.gamekit.support

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import games.damo.gamekit.utils.Promise

/**
 * 주문 소모 응답을 위한 리스너
 *
 * 주문 소비가 성공적으로 처리되었을 경우, resolve 하도록한다.
 *
 * @property promise 주문 소모 응답이 성공적으로 처리되었을 경우, 일련의 작업을 진행하기 위한 promise
 * */
internal class GoogleBillingConsumeChannelOrderClosure(private val promise: Promise<Unit>) : ConsumeResponseListener {
	/**
	 * The purchaseToken is ignored and only the response code decides. Any non-OK code rejects
	 * with the debug message and drops the code.
	 */
	override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
			promise.resolve(Unit)
		} else {
			promise.reject(Throwable(billingResult.debugMessage))
		}
	}
}
