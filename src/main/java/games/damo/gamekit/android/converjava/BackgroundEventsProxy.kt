/*
 * Lets Java code subscribe to the game kit's background events. Each add method wraps the Listener
 * in a Kotlin lambda and passes it to then on the matching event. Share results raised by
 * TwitterShareReceiver reach addShareResultListener callbacks this way.
 */
package games.damo.gamekit.android.converjava

import games.damo.gamekit.BackgroundEvents
import games.damo.gamekit.events.PlayerConnectedEvent
import games.damo.gamekit.events.PlayerSwitchedEvent
import games.damo.gamekit.events.ShareFinishedEvent

class BackgroundEventsProxy(private val backgroundEvents: BackgroundEvents) {

    fun addPlayerSwitchedListener(callback: Listener<PlayerSwitchedEvent>) {
        backgroundEvents.playerSwitched.then { callback.onCallback(it) }
    }

    fun addPlayerConnectedListener(callback: Listener<PlayerConnectedEvent>) {
        backgroundEvents.playerConnected.then { callback.onCallback(it) }
    }

    fun addShareResultListener(callback: Listener<ShareFinishedEvent>) {
        backgroundEvents.shareFinished.then { callback.onCallback(it) }
    }
}
