/*
 * A coroutine body that hides the floating entry through FloatingEntry.hide and ignores the scope
 * it receives.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.android.view.FloatingEntry
import kotlinx.coroutines.CoroutineScope

internal class GameKitBridgeHideFloatingEntryClosure : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		FloatingEntry.hide()
	}
}
