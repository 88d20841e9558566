/*
 * A singleton that fetches the available payment packages from the payment service. It hands back
 * the PackageSet promise as it is, adding no handling of its own.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.utils.PromiseInterface

internal object BaseGameKitGetPaymentPackagesClosure : Function0<PromiseInterface<PackageSet>> {

    /**
     * 游戏接口，获取支付套餐
     *
     * @return      返回一个包含PackageSet的Promise对象
     */
    override fun invoke(): PromiseInterface<PackageSet> {

        return ServiceManager.paymentService.getPackages()
    }
}
