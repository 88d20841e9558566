/*
 * Fits a PackagesParser to the (Rejectable, JsonElement) success-callback shape, calling it with
 * the captured result promise so the parser both caches and settles the package set.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement

internal class PackagesSuccessHandler(
    private val handleSuccessResponse: PackagesParser,
    private val resultPromise: Promise<PackageSet>,
) : (Rejectable, JsonElement) -> Unit {
    override fun invoke(rejectable: Rejectable, ele: JsonElement) =
        handleSuccessResponse(ele, resultPromise)
}
