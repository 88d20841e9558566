/*
 * Maps restriction rule strings to enum constants, with NONE for unknown input.
 */
package games.damo.gamekit.entities

enum class RestrictionRuleType(val value: String) {
    FORBIDDEN_GAME_TIME("forbidden_game_time"),
    FORBIDDEN_GAME_AGE("forbidden_game_age"),
    DAILY_MAX_GAME_TIME("daily_max_game_time"),
    MAX_GAME_EXPERIENCE_TIME("max_game_experience_time"),
    NONE("");

    companion object {
        fun getEnumByValue(value: String): RestrictionRuleType {
            // Input is lowercased before matching, so "DAILY_MAX_GAME_TIME" matches; an empty
            // string also yields NONE.
            return values().find { it.value == value.lowercase() } ?: NONE
        }
    }
}
