package games.damo.gamekit.events

import games.damo.gamekit.entities.Player
import games.damo.gamekit.entities.SocialPlatform

/** An event the SDK reports to the game in the background (through [games.damo.gamekit.BackgroundEvents]). */
abstract class BackgroundEvent

class PlayerSwitchedEvent(val oldPlayer: Player, val newPlayer: Player) : BackgroundEvent()

class PlayerConnectedEvent(val player: Player) : BackgroundEvent()

class TokenRefreshEvent(val playerToken: String) : BackgroundEvent()

class ShareFinishedEvent(val platform: SocialPlatform, val success: Boolean) : BackgroundEvent()

class AppsflyerAttributionEvent(val map: Map<String, String>?) : BackgroundEvent()
