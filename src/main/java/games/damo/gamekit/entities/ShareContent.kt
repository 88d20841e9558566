/*
 * Describes content to share on a social platform. Text, image path and URL are mutable body
 * properties, so only the platform decides equality and hashing.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
data class ShareContent(
    var platform: SocialPlatform
) {
    var text: String = ""
    var imagePath: String = ""
    var url: String = ""

    override fun toString(): String {
        return "{\"platform\":\"${platform.platform}\",\"text\":\"${text}\",\"imagePath\":\"${imagePath}\",\"url\":\"$url\",}"
    }

    /**
     * Two instances with the same platform are equal even when their text, image path or URL
     * differ, and hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareContent) return false

        if (platform != other.platform) return false

        return true
    }

    override fun hashCode(): Int {
        return platform.hashCode()
    }
}
