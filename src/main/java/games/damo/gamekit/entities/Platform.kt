/*
 * Maps platform identifier strings to enum values by case-insensitive lookup, and maps email and
 * phone revealed platforms onto PASSWORD.
 */
package games.damo.gamekit.entities

enum class Platform(val platform: String) {
    DEVICE("device"),
    PASSWORD("password"),
    FACEBOOK("facebook"),
    APPLE("apple"),
    GOOGLE("google"),
    LINE("line"),
    GAME_CENTER("gamecenter"),
    WECHAT("wechat"),
    TENCENT("tencent"),
    VK("vk"),
    TWITTER("twitter"),
    TOKEN("token"),
    REFRESH_TOKEN("refresh-token"),
    REGISTRATION("registration"),
    VERIFICATION_CODE("verification_code");

    companion object {
        fun getEnumFromRevealedPlatform(item: RevealedPlatform): Platform {
            return when (item) {
                // Email and phone both resolve to PASSWORD instead of a name lookup.
                RevealedPlatform.EMAIL, RevealedPlatform.PHONE -> PASSWORD
                else -> getEnumByValue(item.platform)
            }
        }
        fun getEnumByValue(platform: String): Platform {
            // Empty input falls back to DEVICE, as does any unmatched value below.
            if (platform.isEmpty()) return DEVICE
            // Both spellings map to GAME_CENTER, and case is ignored, so "GameCenter" resolves
            // too.
            return when (platform.lowercase()) {
                "game_center", "gamecenter" -> GAME_CENTER
                else -> {
                    return values().find { it.platform == platform.lowercase() } ?: DEVICE
                }
            }
        }
    }
}
