package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement

/**
 * When to ask for tracking permission (iOS): [type] SYSTEM (the system prompt alone) or CUSTOMIZE (the game's popup
 * first); [mode] CP (the game asks) or UDP (the SDK asks at [odds]).
 */
class IDFAConfig() {
    enum class Type { SYSTEM, CUSTOMIZE }
    enum class Mode { CP, UDP }
    enum class Odds { AFTER_LOGIN, AFTER_CREATE_ROLE }

    var type: Type = Type.SYSTEM
    var mode: Mode = Mode.CP
    var odds: Odds = Odds.AFTER_LOGIN

    constructor(element: JsonElement) : this() {
        type = Type.entries.find { it.name.equals(element.get<String>("type"), true) } ?: type
        mode = Mode.entries.find { it.name.equals(element.get<String>("mode"), true) } ?: mode
        odds = Odds.entries.find { it.name.equals(element.get<String>("odds"), true) } ?: odds
    }
}
