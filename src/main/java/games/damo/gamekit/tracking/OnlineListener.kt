/*
 * Tracks play sessions by comparing the role currently in Globals with the snapshot persisted
 * under "online_data", then reports start_play and end_play events through TrackingKit.logOnline.
 * doRecording is the entry point. current and last are rebuilt on every read, so each access
 * reflects the globals and storage at that moment.
 */
package games.damo.gamekit.tracking

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.entities.OnlineData
import games.damo.gamekit.entities.SdkChannelInfo
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.mdebug

class OnlineListener(private val trackingKit: TrackingKit) {

    private val current: OnlineData
        get() {
            return if (null != Globals.currentGameRole) {
                OnlineData(Globals.currentPlayerId, Globals.currentGameRole!!)
            } else {
                OnlineData()
            }
        }

    private val last: OnlineData
        get() {
            // Each read re-parses storage, so the object refreshed or ended below is a fresh
            // instance, not the one used in the comparison.
            val storage = Globals.persistent["online_data"]
            return if (storage.isNotEmpty()) {
                OnlineData(JSON.stableJSON.parseJson(storage))
            } else {
                OnlineData()
            }
        }

    fun doRecording() {
        // Nothing is recorded while the engine is in the background, and a null gameEngine throws
        // here.
        if (Globals.gameEngine!!.isEnterBack) return
        val status = current.compare(last)
        when (status) {
            OnlineData.ComparisonResult.START -> startPlay(current)
            OnlineData.ComparisonResult.CONTINUE -> last.refresh()
            // The old session is closed before the new one opens, so end_play is sent before
            // start_play.
            OnlineData.ComparisonResult.RESTART -> {
                endPlay(last)
                startPlay(current)
            }
            OnlineData.ComparisonResult.END -> endPlay(last)
            else -> {}
        }
    }

    private fun startPlay(data: OnlineData) {
        if (data.isInvalid()) return
        data.recording()
        logOnline("start_play", data)
    }

    private fun endPlay(data: OnlineData) {
        if (data.isInvalid()) return
        // A session with no positive duration is dropped without an event; logging happens before
        // clear so the event still carries the filled fields.
        if (data.onlineDuration <= 0) return
        logOnline("end_play", data)
        data.clear()
    }

    private fun logOnline(eventName: String, data: OnlineData) {
        mdebug("[OnlineListener]: event = $eventName data = $data")
        val props = when (eventName) {
            "start_play" -> {
                mapOf(
                    "level" to data.level,
                    "vip_level" to data.vipLevel
                )
            }
            "end_play" -> {
                mapOf(
                    "level" to data.level,
                    "vip_level" to data.vipLevel,
                    "online_time" to data.onlineDuration,
                    "latest_time" to data.recordTime
                )
            }
            else -> mapOf()
        }
        // These fields go with both events, and role_region is always empty.
        val commons = mapOf(
            "server_id" to data.serverID,
            "server_type" to data.serverType.platform,
            "role_region" to "",
            "role_id" to data.roleID,
            "reg_channel3" to SdkChannelInfo.channel3,
            "reg_channel4" to SdkChannelInfo.channel4
        )
        trackingKit.logOnline(eventName, data.playerId, props, commons)
    }
}
