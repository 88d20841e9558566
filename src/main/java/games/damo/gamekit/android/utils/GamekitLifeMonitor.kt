package games.damo.gamekit.android.utils

import android.app.Application
import android.os.SystemClock
import games.damo.gamekit.logging.mdebug

/** Follows the SDK's initialisation: logs each stage with the time since it began. */
class GamekitLifeMonitor {
    private var startedAt = 0L

    fun onGameKitInitBefore(application: Application) {
        startedAt = SystemClock.elapsedRealtime()
        mdebug("GameKit init started for ${application.packageName}")
    }

    fun onGameKitInitLater(application: Application) {
        mdebug("GameKit init requested after ${elapsed()} ms")
    }

    fun onGameKitInitCompleted(application: Application) {
        mdebug("GameKit init completed after ${elapsed()} ms")
    }

    private fun elapsed() = SystemClock.elapsedRealtime() - startedAt
}
