/*
 * Game-scoped requests: each method sends a GET through the base service's requestApi on a path
 * built from the current game code, then maps the result into an entity.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.entities.ThirdPartyTokens
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.utils.PromiseInterface

class GameService(
    engine: GameKitEngineInterface
) : UdpBaseService(engine) {

    /**
     * Read from global client info on every access, so request paths follow any change to it.
     */
    val gameCode: String get() = Globals.clientInfo.gameCode

    fun fetchRemoteGameConfig(): PromiseInterface<RemoteGameConfig> {
        return requestApi(
            "/game/$gameCode/configurations",
            reqMethod = HttpMethod.GET,
        ).then { RemoteGameConfig(it) }
    }

    fun fetchThirdPartyTokens(): PromiseInterface<ThirdPartyTokens> {
        return requestApi(
            "/game/$gameCode/third-party-tokens",
            reqMethod = HttpMethod.GET,
        ).then {
            // Stores the response's string form under a fixed persistent key before the entity is
            // built.
            Globals.persistent["third-party-tokens"] = it.toString()

            ThirdPartyTokens(it)
        }
    }
}
