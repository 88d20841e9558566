/*
 * Holds a player's anti-addiction state parsed from a JSON payload and answers rule lookups
 * against the remote game config. The JsonElement constructor reads each field from the nested
 * anti_addiction object through a type-keyed conversion block. A field falls back to a fixed value
 * when its key is absent or its value has the wrong type, while the no-arg constructor keeps the
 * declared defaults. The config-backed getters read Globals.remoteGameConfig on every call, so
 * their results follow whatever config is loaded at that moment. getIdentifiedUserRule depends on
 * age having been set first, and toString serializes the current fields through the class
 * serializer.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.doubleOrNull
import games.damo.gamekit.entities.floatOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import games.damo.gamekit.entities.longOrNull
import kotlinx.serialization.json.jsonObject

/**
 * The no-arg constructor leaves every property at its declared initializer; the JsonElement
 * constructor starts from those and overwrites them.
 */
@Serializable
class AntiAddiction constructor() {
    // Reads every field from the nested "anti_addiction" object, falling back to the defaults
    constructor(element: JsonElement) : this() {
        // Each of the seven blocks re-checks the top-level key and re-fetches the nested object.
        // When anti_addiction is missing nothing is assigned, so the declared defaults stay,
        // including the empty launchTime and FORBIDDEN_GAME_TIME. jsonObject throws if element, or
        // the value under anti_addiction, is not a JSON object.
        if (element.contains("anti_addiction")) {
            // The !! cannot fail because the key was just checked.
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            // A missing key yields null, which the assignment below turns into the fallback.
            val value: Any? = if(!antiAddiction.contains("identify_id")) null else {
                    val jsonElement = antiAddiction.jsonObject["identify_id"]!!
                    // The when subject is a fixed class literal, so only the branch for that type
                    // can run. String::class matches none of the typed branches and lands on else,
                    // which reads the raw content.
                    when (String::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // Anything that did not come back as a String becomes the empty string.
                this.identifyId = if (value !is String) "" else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("is_social_identified")) null else {
                    val jsonElement = antiAddiction.jsonObject["is_social_identified"]!!
                    // Boolean::class selects the lenient boolean conversion below.
                    when (Boolean::class) {
                        Boolean::class -> jsonElement.let {
                            // Tries a JSON boolean first, then treats any integer other than 0 as
                            // true, then matches the upper-cased text against TRUE, YES, Y and ON.
                            // For example, where booleanOrNull and intOrNull give null, "y" yields
                            // true and "no" yields false, and an integer 2 yields true.
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // The fallback is true, the same as the declared default, so a missing or
                // unconvertible flag counts as identified.
                this.isSocialIdentified = if (value !is Boolean) true else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("launch_time")) null else {
                    val jsonElement = antiAddiction.jsonObject["launch_time"]!!
                    when (String::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // The fallback here is "0", not the declared "". A payload that has anti_addiction
                // but no launch_time therefore yields "0", while a payload without anti_addiction
                // leaves "".
                this.launchTime = if (value !is String) "0" else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("age")) null else {
                    val jsonElement = antiAddiction.jsonObject["age"]!!
                    // Int::class selects intOrNull, so any value that intOrNull rejects falls back
                    // below.
                    when (Int::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // A fallback age of 0 means getIdentifiedUserRule can then match only a rule whose
                // fromAge is at most 0.
                this.age = if (value !is Int) 0 else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("left_active_time_duration")) null else {
                    val jsonElement = antiAddiction.jsonObject["left_active_time_duration"]!!
                    when (Int::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // Int.MAX_VALUE is both the fallback and the declared default, so an absent value
                // becomes the largest Int rather than 0.
                this.leftActiveTimeDuration = if (value !is Int) Int.MAX_VALUE else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("client_active_spent_time")) null else {
                    val jsonElement = antiAddiction.jsonObject["client_active_spent_time"]!!
                    when (Int::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // A missing or non-integer spent time becomes 0.
                this.clientActiveSpentTime = if (value !is Int) 0 else value
            }

        if (element.contains("anti_addiction")) {
            val antiAddiction = element.jsonObject["anti_addiction"]!!

            val value: Any? = if(!antiAddiction.contains("restriction_rule_type")) null else {
                    val jsonElement = antiAddiction.jsonObject["restriction_rule_type"]!!
                    // String::class again takes the else branch, reading the raw text.
                    when (String::class) {
                        Boolean::class -> jsonElement.let {
                            it.booleanOrNull
                                ?: if (it.intOrNull != null) {
                                    it.int != 0
                                } else if (it.contentOrNull != null) {
                                    when (it.content.uppercase()) {
                                        "TRUE", "YES", "Y", "ON" -> true
                                        else -> false
                                    }
                                } else null
                        }

                        Int::class -> jsonElement.intOrNull
                        Long::class -> jsonElement.longOrNull
                        Double::class -> jsonElement.doubleOrNull
                        Float::class -> jsonElement.floatOrNull
                        else -> jsonElement.contentOrNull
                    }
                }

                // The text, or the empty string when absent, goes through
                // RestrictionRuleType.getEnumByValue. Whenever anti_addiction is present, this
                // field takes that lookup's result instead of keeping the declared
                // FORBIDDEN_GAME_TIME.
                this.restrictionRuleType = RestrictionRuleType.getEnumByValue(if (value !is String) "" else value)
            }

        }

    /**
     * Serial names match the keys the JsonElement constructor reads; age needs none because its
     * property name already equals its key.
     */
    @SerialName("identify_id")
    var identifyId: String = ""
    @SerialName("launch_time")
    var launchTime: String = ""
    var age: Int = 0
    @SerialName("is_social_identified")
    var isSocialIdentified: Boolean = true
    @SerialName("left_active_time_duration")
    var leftActiveTimeDuration: Int = Int.MAX_VALUE
    @SerialName("client_active_spent_time")
    var clientActiveSpentTime: Int = 0
    /**
     * This default survives only when the payload lacks anti_addiction; otherwise the constructor
     * overwrites it.
     */
    @SerialName("restriction_rule_type")
    var restrictionRuleType: RestrictionRuleType = RestrictionRuleType.FORBIDDEN_GAME_TIME

    /**
     * Returns 300 when the config chain yields null, meaning no remote config, no anti-addiction
     * section or no preForceNotice value.
     */
    fun getPreForceNotice(): Int {
        return Globals.remoteGameConfig?.antiAddictionConfig?.preForceNotice ?: 300
    }

    /**
     * Integer division truncates: 300 gives 5, 90 gives 1, and any value under 60 gives 0.
     */
    fun getPreForceNoticeForMinute(): Int {
        return getPreForceNotice() / 60
    }

    /**
     * Null when no remote config or rule is loaded; the result is read fresh on each call and not
     * stored.
     */
    fun getUnIdentifiedUserRule(): UnIdentifiedUserRule? {
        return Globals.remoteGameConfig?.antiAddictionConfig?.unIdentifiedUserRule
    }

    /**
     * Returns the first rule, in config order, whose half-open range fromAge <= age < toAge holds.
     * With rules 0–8, 8–16 and 16–18, age 16 picks 16–18 and age 18 matches none. The return
     * inside forEach leaves the whole method because forEach is inline.
     */
    fun getIdentifiedUserRule(): IdentifiedUserRule? {
        Globals.remoteGameConfig?.antiAddictionConfig?.identifiedUserRules?.forEach { identifiedUserRuleItem: IdentifiedUserRule ->
            if(age >= identifiedUserRuleItem.fromAge && age < identifiedUserRuleItem.toAge) {
                return identifiedUserRuleItem
            }
        }
        // Reached when there is no config, no rule list, or no range covers age.
        return null
    }

    companion object {
    }

    /**
     * Produces flat JSON keyed by the serial names, not wrapped in anti_addiction, so the
     * JsonElement constructor would not find these fields in this output.
     */
    override fun toString(): String {
        return JSON.stableJSON.stringify(AntiAddiction.serializer(), this)
    }
}
