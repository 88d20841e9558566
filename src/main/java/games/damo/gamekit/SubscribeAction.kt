/*
 * Captures a subscribe type and a device token, and on invoke subscribes through the account
 * service, returning its promise unchanged.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.SubscribeType
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class SubscribeAction(
    private val type: SubscribeType,
    private val deviceToken: String,
) : () -> PromiseInterface<Unit> {
    override fun invoke(): PromiseInterface<Unit> {
        return ServiceManager.accountService.subscribe(type, deviceToken)
    }
}
