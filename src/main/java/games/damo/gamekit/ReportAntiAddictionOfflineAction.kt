/*
 * Captures an action type and who is in charge, and on invoke reports an offline anti-addiction
 * event through the udp service, returning nothing.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.ActionType
import games.damo.gamekit.entities.InChargeBy
import games.damo.gamekit.manager.ServiceManager

internal class ReportAntiAddictionOfflineAction(
    private val actionType: ActionType,
    private val inChargeBy: InChargeBy,
) : () -> Unit {
    override fun invoke() {
        ServiceManager.udpService.reportAntiAddictionOfflineEvent(actionType, inChargeBy)
    }
}
