package games.damo.gamekit

import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class TryInitFetchConfigAction(
    private val manager: ServiceManager,
    private val tryInitBlock: TryInitBlock,
) : () -> PromiseInterface<Unit> {
    override fun invoke(): PromiseInterface<Unit> {
        mdebug("get remote config starting.")
        return manager.gameService.fetchRemoteGameConfig().then { rejectable, config: RemoteGameConfig ->
            tryInitBlock.kit.setRemoteGameConfig(config)
            mdebug("get remote config success.")
        }
            .otherwise(TryInitConfigFailure).eventually { tryInitBlock.kit.trackingHelper.logEvent("sdk_init_remote_config_fetched") }
    }

}
