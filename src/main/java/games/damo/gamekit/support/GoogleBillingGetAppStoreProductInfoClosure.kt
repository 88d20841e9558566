/*
 * Looks up products of both "inapp" and "subs" types for the same id list, queuing the "inapp"
 * lookup before the "subs" lookup. Each lookup appends its results to one shared list. When the
 * queue ends, the outer promise is resolved with the combined list or rejected. The returned
 * promise then runs the purchase-finishing step.
 */
package games.damo.gamekit.support

import games.damo.gamekit.entities.StoreProductInfo
import games.damo.gamekit.tasking.SequentialTaskQueue
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface
import games.damo.gamekit.utils.Rejectable

internal class GoogleBillingGetAppStoreProductInfoClosure(
	private val billing: GoogleBilling,
	private val productIdList: List<String>,
	private val getProductPromise: Promise<List<StoreProductInfo>>
) : (Rejectable, Unit) -> PromiseInterface<Unit> {
	override fun invoke(rejectable: Rejectable, unit: Unit): PromiseInterface<Unit> {
		// Both lookups write into this list, so it holds "inapp" entries first and then "subs"
		// entries.
		val result = mutableListOf<StoreProductInfo>()

		val tasks = SequentialTaskQueue()

		tasks.addAsyncTask { billing.getProduct(productIdList, "inapp") }
			.then { result.addAll(it) }

		tasks.addAsyncTask { billing.getProduct(productIdList, "subs") }
			.then { result.addAll(it) }

		val execution = tasks.execute()
		execution.then { getProductPromise.resolve(result) }
		execution.otherwise { getProductPromise.reject(Throwable("")) }

		return execution
			.eventually {
				// Runs after both success and failure of the queued lookups.
				billing.finishChannelPurchase()
			}
	}
}
