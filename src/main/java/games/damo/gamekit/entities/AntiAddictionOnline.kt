package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Anti-Addiction Entity of Online.
 *
 * - Property Lists:
 *   - antiAddiction
 */
@Serializable
class AntiAddictionOnline {

    @SerialName("anti_addiction")
    var antiAddiction: AntiAddiction? = null

    constructor()

    /**
     * The identify ID of the anti-addiction record, or an empty string.
     */
    val identifyId: String
        get() {
            return this.antiAddiction?.identifyId ?: ""
        }

    /**
     * Recording the state of the instance.
     */
    private fun recording() {
        // Stores the full JSON of this instance under "anti_addiction_online".
        Globals.persistent["anti_addiction_online"] = toString()
    }

    /**
     * Count the active time of the anti-addiction record.
     *
     * - Parameter interval: The interval of refreshing.
     */
    fun refresh(interval: Int = 10) {
        // The !! throws if remoteGameConfig is still null. When anti-addiction is unavailable, the
        // counters stay unchanged and nothing is persisted.
        if (!Globals.remoteGameConfig!!.antiAddictionConfig.isAvailable) {
            return
        }
        this.antiAddiction?.let {
            // Counting stops once the remaining time is zero or below. It can overshoot by one
            // interval: 5 left with an interval of 10 gives -5.
            if (it.leftActiveTimeDuration > 0) {
                it.leftActiveTimeDuration -= interval
                it.clientActiveSpentTime += interval
                recording()
            }
        }
    }

    constructor(element: JsonElement) : this() {
        // Input without an "anti_addiction" key is rejected with IllegalArgumentException.
        if (!element.contains("anti_addiction")) {
            throw IllegalArgumentException("Invalid AntiAddictionOnline format")
        }
        this.antiAddiction = AntiAddiction(element = element)
    }

    /**
     * Return the `JSON` format string.
     */
    override fun toString() : String {
        return JSON.stableJSON.stringify(serializer(), this)
    }

    companion object
}
