package games.damo.gamekit.entities

import games.damo.gamekit.logging.merror

/**
 * Color theme used by the GameKit UI
 */
enum class Theme(val value: String) {

    /**
     * Light color theme
     */
    LIGHT("light"),

    /**
     * Dark color theme
     */
    DARK("dark");

    companion object {
        /**
         * Matching ignores the case of value; an unknown value is logged and falls back to LIGHT.
         */
        fun getEnumByValue(value: String): Theme {
            for (e in Theme.values()) {
                if (e.value == value.lowercase()) return e
            }
            merror("Invalid theme value")
            return LIGHT
        }
    }

}
