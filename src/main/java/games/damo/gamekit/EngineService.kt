package games.damo.gamekit

import games.damo.gamekit.http.HttpClient

/** A service working through the engine; its HTTP calls go through the engine's HTTP engine. */
open class EngineService(val engine: GameKitEngineInterface) {
    val httpClient: HttpClient by lazy { HttpClient(engine.httpEngine) }
}
