package games.damo.gamekit.support

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.utils.Promise

/**
 * 상품 상세 정보를 불러오기 위한 리스너
 *
 * 상품에 대한 정보로 상품 정보를 불러왔을 경우 resolve 시킨다.
 *
 * @property promise 상품 상세 정보를 리스너에 의해 resolve 시키기 위한 promise
 * */
internal class GoogleBillingGetProductClosure(private val promise: Promise<List<StoreProductInfo>>) : SkuDetailsResponseListener {
	override fun onSkuDetailsResponse(
		result : BillingResult,
		list   : List<SkuDetails>?
	) {
		// Each SkuDetails becomes sku, originalPrice and title. originalPrice is the formatted
		// price before any introductory discount, including its currency sign.
		val payload = list!!.map { detail ->
			StoreProductInfo(
				detail.sku,
				detail.originalPrice,
				detail.title
			)
		}

		promise.resolve(payload)
	}
}
