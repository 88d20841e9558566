/*
 * Maps each sharing platform to its display string. The companion helpers look up constants from
 * such strings, ignoring case.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
enum class SocialPlatform(val platform: String) {
    FACEBOOK(RevealedPlatform.FACEBOOK.platform),
    INSTAGRAM("Instagram"),
    LINE(RevealedPlatform.LINE.platform),
    VK(RevealedPlatform.VK.platform),
    TWITTER(RevealedPlatform.TWITTER.platform);

    companion object {
        fun hasValue(needle: String): Boolean {
            return if (needle.isEmpty()) {
                false
            } else {
                values().any { value -> value.platform.lowercase() == needle.lowercase() }
            }
        }

        /**
         * For example, "instagram" passes hasValue against "Instagram" and then resolves to
         * INSTAGRAM. Any input that hasValue rejects, including an empty string, returns default.
         */
        fun getEnumByValue(needle: String, default: SocialPlatform): SocialPlatform {
            return if (hasValue(needle)) {
                valueOf(needle.uppercase())
            } else default
        }
    }
}
