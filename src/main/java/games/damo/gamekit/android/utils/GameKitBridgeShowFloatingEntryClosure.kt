/*
 * A coroutine body that shows the floating entry for the activity captured at construction. The
 * scope argument is not used.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import games.damo.gamekit.android.view.FloatingEntry
import kotlinx.coroutines.CoroutineScope

internal class GameKitBridgeShowFloatingEntryClosure(private val activity: Activity) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		FloatingEntry.show(activity)
	}
}
