/*
 * Singleton action that starts the reason listener on device status, then on player status.
 */
package games.damo.gamekit

import games.damo.gamekit.manager.ReasonListener

internal object PostInitListenStatusAction : () -> Unit {
    override fun invoke() {
        ReasonListener.listenDeviceStatus()
        ReasonListener.listenPlayerStatus()
    }
}
