/*
 * Filters a fetched package set down to the pay channels offered for one product and settles the
 * promise with them. It keeps the channel of each package whose product id equals the incomplete
 * package's, then resolves with that list or rejects when nothing matched.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.payment.entities.PayChannel
import games.damo.gamekit.payment.entities.PaymentPackage
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Rejectable

internal class PaymentServiceGetProductChannelListClosure(
    private val incompletePackage:PaymentPackage,
    private val promise:Promise<List<PayChannel>>
) : Function2<Rejectable, PackageSet, Unit> {

    override fun invoke(receiver: Rejectable, packageSet: PackageSet)  {
        //绑定发行渠道
        val branchList = mutableListOf<PayChannel>()

        packageSet.packageList.forEach {
            // Only the product id is compared, so a channel listed twice for the product appears
            // twice.
            if (it.productId == incompletePackage.productId) {
                branchList.add(it.channel)
            }
        }

        // A resolved list therefore always has at least one channel.
        if (branchList.isNotEmpty()) {
            promise.resolve(branchList)
        }else {
            promise.reject(Throwable("ChannelList is Empty"))
        }
    }
}
