package games.damo.gamekit.globals

enum class Language(var lang: String) {
    CHINESE_SIMPLIFIED("zh"), //简体中文
    ENGLISH("en"), //英文
    FRENCH("fr"), //法语
    GERMAN("de"),  // 德文
    ITALIAN("it"), //意大利文
    JAPANESE("ja"), //日文
    KOREAN("ko"),// 韩文
    PORTUGUESE("pt"), //葡萄牙语
    RUSSIAN("ru"),//俄文
    SPANISH("es"), //西班牙语
    CHINESE_TRADITIONAL("tw"), // 繁体中文

    POLISH("pl"), // 波兰语 [波兰]
    TURKISH("tr"), // 土耳其语 [土耳其]
    DUTCH("nl"), // 荷兰语 [荷兰比利时]
    SWEDISH("sv"), // 瑞典语 [瑞典芬兰]
    GREEK("el"), // 希腊语 [希腊塞浦路斯]

    VIETNAMESE("vi"), // VT VIETNAMESE
    THAI("th"), // TH THAI
    ;

    companion object {

        /**
         * Case-insensitive on the code, so "ZH" gives CHINESE_SIMPLIFIED. Empty or unknown input
         * falls back to ENGLISH.
         */
        fun getEnumByValue(language: String): Language {
            if (language.isEmpty()) {
                return ENGLISH
            }
            for (e in values()) {
                if (e.lang == language.lowercase()) {
                    return e
                }
            }
            return ENGLISH
        }

        /**
         * Matches the constant name after uppercasing, so "french" gives FRENCH. Unknown names
         * give ENGLISH.
         */
        fun getEnumByName(name: String):  Language {
            if (name.isEmpty()) {
                return ENGLISH
            }
            for (e in values()) {
                if (e.name == name.uppercase()) {
                    return e
                }
            }
            return ENGLISH
        }
    }
}
