/*
 * Holds one EventHub for each background event kind: player switched or connected, share finished,
 * token refresh and attribution. Each hub is created with the instance and cannot be reassigned.
 */
package games.damo.gamekit

import games.damo.gamekit.events.AppsflyerAttributionEvent
import games.damo.gamekit.events.EventHub
import games.damo.gamekit.events.PlayerConnectedEvent
import games.damo.gamekit.events.PlayerSwitchedEvent
import games.damo.gamekit.events.ShareFinishedEvent
import games.damo.gamekit.events.TokenRefreshEvent

class BackgroundEvents {
    /**
     * Each hub is typed to its event class, so a subscriber only gets that class of event.
     */
    val playerSwitched: EventHub<PlayerSwitchedEvent> =
        EventHub<PlayerSwitchedEvent>()

    val playerConnected: EventHub<PlayerConnectedEvent> =
        EventHub<PlayerConnectedEvent>()

    val shareFinished: EventHub<ShareFinishedEvent> =
        EventHub<ShareFinishedEvent>()

    val tokenRefresh: EventHub<TokenRefreshEvent> =
        EventHub<TokenRefreshEvent>()

    val appsflyerAttribution: EventHub<AppsflyerAttributionEvent> =
        EventHub<AppsflyerAttributionEvent>()
}
