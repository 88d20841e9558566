/*
 * Enumerates revealable platforms, email and phone plus ones reusing Platform's strings, and looks
 * them up by lowercased name.
 */
package games.damo.gamekit.entities

enum class RevealedPlatform(val platform: String) {
    EMAIL("email"),
    PHONE("phone"),
    DEVICE(Platform.DEVICE.platform),
    FACEBOOK(Platform.FACEBOOK.platform),
    APPLE(Platform.APPLE.platform),
    GOOGLE(Platform.GOOGLE.platform),
    LINE(Platform.LINE.platform),
    GAME_CENTER(Platform.GAME_CENTER.platform),
    TWITTER(Platform.TWITTER.platform),
    WECHAT(Platform.WECHAT.platform),
    TENCENT(Platform.TENCENT.platform),
    VK(Platform.VK.platform);

    companion object {
        fun hasValue(needle: String): Boolean {
            // Rejecting empty input early means an empty string never matches, whatever strings
            // Platform holds.
            if (needle.isEmpty()) return false
            return values().find { it.platform == needle.lowercase() }?.let { true } ?: false
        }
        fun getEnumByValue(needle: String, default: RevealedPlatform): RevealedPlatform {
            if (hasValue(needle)) {
                // Repeats the search to return the constant; "Email" gives EMAIL, while "x" falls
                // through to default.
                values().find { it.platform == needle.lowercase() }?.let { return it }
            }
            return default
        }
    }
}
