/*
 * Holds one log entry, its level and message, plus a creation timestamp, and renders itself as
 * JSON.
 */
package games.damo.gamekit.logging

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object to hold elements of logging log entry
 */
@Serializable
data class LogTraceInfo(
    val level: LogLevel,
    val message: String
) {
    /**
     * Set when the entry is built and serialized under the time_shift key.
     */
    @SerialName("time_shift")
    var createTime: Int = getTimestamp()

    override fun toString(): String = JSON.stableJSON.stringify(serializer(), this)
}
