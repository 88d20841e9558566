/*
 * Measures SDK start-up. Each of five init stage names is stamped with the current millisecond
 * time and reported with from_origin, the time since this helper was created, and from_prev, the
 * time since the stage before it. Every other event name goes straight to trackingKit.logEvent.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.mp.getMillisTimestamp

class SdkTrackingHelper(private val trackingKit: TrackingKit) {

    private val sdkStartTime: Long = getMillisTimestamp()
    /**
     * Latest timestamp per init stage name. A repeated stage overwrites its earlier entry, and
     * later stages read these entries to compute from_prev.
     */
    private val sdkInitQueue = mutableMapOf<String, Long>()

    fun logEvent(eventName: String) {
        when (eventName) {
            TrackingEventName.SDK_INIT_STARTED -> { sdkInitTrack(eventName) }
            TrackingEventName.SDK_INIT_DONE -> { sdkInitTrack(eventName) }
            TrackingEventName.SDK_INIT_REMOTE_CONFIG_FETCHED -> { sdkInitTrack(eventName) }
            TrackingEventName.SDK_INIT_SKIP_SILENT_LOGGED_IN -> { sdkInitTrack(eventName) }
            TrackingEventName.SDK_INIT_SILENT_LOGGED_IN -> { sdkInitTrack(eventName) }
            else -> {
                trackingKit.logEvent(eventName)
            }
        }
    }

    /**
     * Delegates to the online event listener held by trackingKit.
     */
    fun doRecording() = trackingKit.onlineEventListener.doRecording()

    fun doEventConsumer() = ServiceManager.mdataService.startEventLogConsumer()

    private fun sdkInitTrack(eventName: String) {
        val timestamp = getMillisTimestamp()
        sdkInitQueue[eventName] = timestamp
        val fromOrigin = timestamp - sdkStartTime
        when (eventName) {
            TrackingEventName.SDK_INIT_STARTED -> {
                val fromPrev = fromOrigin  // 与起始点相同
                trackingKit.logEvent(eventName, mapOf(
                    "from_origin" to fromOrigin,
                    "from_prev" to fromPrev
                ), consumer = 1)
            }
            // from_prev falls back to 0 when the preceding stage was never logged. Example: helper
            // created at 1000, STARTED at 1200 and REMOTE_CONFIG_FETCHED at 1500 give from_origin
            // 500 and from_prev 300.
            TrackingEventName.SDK_INIT_REMOTE_CONFIG_FETCHED -> {
                val fromPrev = (sdkInitQueue[TrackingEventName.SDK_INIT_STARTED]
                    ?.let { return@let (timestamp - it) }) ?: (timestamp - timestamp)
                trackingKit.logEvent(eventName, mapOf(
                    "from_origin" to fromOrigin,
                    "from_prev" to fromPrev
                ), consumer = 1)
            }
            // Both login outcomes measure from the remote-config fetch.
            TrackingEventName.SDK_INIT_SILENT_LOGGED_IN, TrackingEventName.SDK_INIT_SKIP_SILENT_LOGGED_IN -> {
                val fromPrev = (sdkInitQueue[TrackingEventName.SDK_INIT_REMOTE_CONFIG_FETCHED]
                    ?.let { return@let (timestamp - it) }) ?: (timestamp - timestamp)
                trackingKit.logEvent(eventName, mapOf(
                    "from_origin" to fromOrigin,
                    "from_prev" to fromPrev
                ), consumer = 1)
            }
            TrackingEventName.SDK_INIT_DONE -> {
                val silentTime = sdkInitQueue[TrackingEventName.SDK_INIT_SILENT_LOGGED_IN]
                val skipSilentTime = sdkInitQueue[TrackingEventName.SDK_INIT_SKIP_SILENT_LOGGED_IN]
                // Measures from the silent login when one was recorded, otherwise from the skipped
                // silent login, otherwise reports 0.
                val fromPrev = if (silentTime != null) timestamp - silentTime else
                    if (skipSilentTime != null) timestamp - skipSilentTime else timestamp - timestamp
                trackingKit.logEvent(eventName, mapOf(
                    "from_origin" to fromOrigin,
                    "from_prev" to fromPrev
                ), consumer = 1)
            }
            else ->
                trackingKit.logEvent(eventName, mapOf(
                    "from_origin" to fromOrigin,
                    "from_prev" to 0L
                ), consumer = 1)
        }
    }

}
