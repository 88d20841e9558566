/*
 * Wraps the game service's third-party token fetch as a parameterless function that returns that
 * service's promise unchanged.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.ThirdPartyTokens
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.utils.PromiseInterface

internal class PostInitFetchThirdPartyTokensAction(private val manager: ServiceManager) :
    () -> PromiseInterface<ThirdPartyTokens> {
    override fun invoke(): PromiseInterface<ThirdPartyTokens> {
        return manager.gameService.fetchThirdPartyTokens()
    }
}
