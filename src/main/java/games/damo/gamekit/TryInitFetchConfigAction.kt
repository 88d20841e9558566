/*
 * Fetches the remote game config as a step of `tryInit` and stores it on the shared kit when it
 * arrives. A failure is only logged as a warning. Either way, the tracking event for the fetch is
 * logged afterwards. `TryInitBlock` carries the kit to this step.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.RemoteGameConfig
import games.damo.gamekit.logging.mdebug
import games.damo.gamekit.logging.mwarning
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class TryInitFetchConfigAction(
    private val manager: ServiceManager,
    private val tryInitBlock: TryInitBlock,
) : () -> PromiseInterface<Unit> {
    override fun invoke(): PromiseInterface<Unit> {
        mdebug("get remote config starting.")
        // The success lambda writes the config to `kit.remoteGameConfig` before logging.
        // `otherwise` and `eventually` hang off this `then`, and the end of that chain is what is
        // returned.
        return manager.gameService.fetchRemoteGameConfig().then { rejectable, config: RemoteGameConfig ->
            tryInitBlock.kit.remoteGameConfig = config
            mdebug("get remote config success.")
        }
            .otherwise(TryInitConfigFailure).eventually { tryInitBlock.kit.trackingHelper.logEvent("sdk_init_remote_config_fetched") }
    }

}

/** What tryInit's steps share: the kit being initialised. */
internal class TryInitBlock(val kit: BaseGameKit)

/** The remote config could not be fetched: logged; the rejection goes on to tryInit, which retries. */
internal object TryInitConfigFailure : (PromiseInterface<Unit>, Throwable) -> Unit {
    /**
     * When the error has no message, the warning falls back to the error's `toString`.
     */
    override fun invoke(source: PromiseInterface<Unit>, error: Throwable) {
        mwarning("get remote config failed: %s", error.message ?: error.toString())
    }
}
