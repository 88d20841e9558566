/*
 * Wraps the udp service's phone area code fetch as a parameterless function that returns that
 * service's promise unchanged.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class PostInitFetchPhoneAreaAction(private val manager: ServiceManager) :
    () -> PromiseInterface<Array<PhoneAreaItem>> {
    override fun invoke(): PromiseInterface<Array<PhoneAreaItem>> {
        return manager.udpService.fetchPhoneAreaCode()
    }
}
