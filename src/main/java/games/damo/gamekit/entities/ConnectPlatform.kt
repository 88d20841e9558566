/*
 * Turns a platform string into a ConnectPlatform entry, where ALL, EMAIL and PHONE carry their own
 * strings and the rest reuse Platform's strings; lookups lowercase the needle and fall back to a
 * caller-supplied default.
 */
package games.damo.gamekit.entities

/**
 * Connect Platform Enumeration.
 */
enum class ConnectPlatform(val platform: String) {
    ALL("all"),
    EMAIL("email"),
    PHONE("phone"),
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
        /**
         * An empty needle is rejected before any scan.
         */
        private fun hasValue(needle: String) = when {
            needle.isEmpty() -> false
            else -> {
                values().any {
                    it.platform == needle.lowercase()
                }
            }
        }
        /**
         * For example, "Email" matches EMAIL, while "" or an unknown string returns default.
         */
        fun getEnumByValue(needle: String, default: ConnectPlatform) = when {
            hasValue(needle) -> {
                values().find {
                    it.platform == needle.lowercase()
                } ?: default
            }
            else -> default
        }
    }
}
