/*
 * Picks, from a fetched package set, the package matching both the product id and the channel code
 * of an incomplete package, copies its extension parameter across and resolves the promise with
 * it.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

internal class PaymentServiceGetProductPackageClosure(
    private val incompletePackage:PaymentPackage,
    private val promise:Promise<PaymentPackage>
):Function2<Rejectable, PackageSet, Unit> {

    override fun invoke(receiver: Rejectable,packageSet: PackageSet)  {
        //绑定发行渠道
        packageSet.packageList.forEach {
            // If no package matches, the promise is neither resolved nor rejected here; if several
            // match, each is changed and resolved in turn.
            if (it.productId == incompletePackage.productId && it.channel.code == incompletePackage.channel.code) {
                it.extensionParam = incompletePackage.extensionParam
                promise.resolve(it)
            }
        }
    }
}
