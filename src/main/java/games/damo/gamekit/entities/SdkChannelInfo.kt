package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals

@Suppress("SpellCheckingInspection")
object SdkChannelInfo {
    val deviceId get() = Globals.packageSetting["deviceId"]
    /** Get the subchannel information of the game launched by the current SDK, in strings */
    private fun getChannel(): Map<String, String?> {
        // channel1 falls back to af_status when media_source is empty
        return mapOf(
            "channel1" to Globals.packageSetting["media_source"].ifEmpty { Globals.packageSetting["af_status"] },
            "channel2" to Globals.packageSetting["campaign"],
            "channel3" to Globals.packageSetting["adset"],
            "channel4" to Globals.packageSetting["adgroup"]
        )
    }

    /**
     * Each getter rebuilds the whole map, so it reflects the current packageSetting; a null entry
     * yields an empty string.
     */
    val channel1 get() = getChannel()["channel1"] ?: ""
    val channel2 get() = getChannel()["channel2"] ?: ""
    val channel3 get() = getChannel()["channel3"] ?: ""
    val channel4 get() = getChannel()["channel4"] ?: ""
}
