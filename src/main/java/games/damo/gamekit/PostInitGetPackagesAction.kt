/*
 * Wraps the payment service's package lookup as a parameterless function that returns that
 * service's promise unchanged.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.payment.entities.PackageSet
import games.damo.gamekit.utils.PromiseInterface

internal class PostInitGetPackagesAction(private val manager: ServiceManager) : () -> PromiseInterface<PackageSet> {
    override fun invoke(): PromiseInterface<PackageSet> {
        return manager.paymentService.getPackages()
    }
}
