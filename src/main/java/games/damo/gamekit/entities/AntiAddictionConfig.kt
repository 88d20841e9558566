package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

@Serializable
class AntiAddictionConfig() : GameConfigBase() {
    @SerialName("is_available")
    var isAvailable: Boolean = false

    @SerialName("force_offline_notice_before")
    var preForceNotice: Int = 300

    @SerialName("no_identified_user_rule")
    var unIdentifiedUserRule: UnIdentifiedUserRule? = null

    @SerialName("identified_user_rules")
    var identifiedUserRules: MutableList<IdentifiedUserRule> = mutableListOf()

    constructor(element: JsonElement) : this() {
        isAvailable = element.getBoolean("is_available") ?: false
        // A missing key keeps the default of 300 rather than zero.
        preForceNotice = element.getInt("force_offline_notice_before") ?: preForceNotice

        // An absent key leaves the rule null.
        unIdentifiedUserRule = element.jsonObject["no_identified_user_rule"]?.let { UnIdentifiedUserRule(it) }

        // The list is replaced only when the key is present, and cleared first so parsed rules
        // never append to existing entries; otherwise it stays as is.
        if (element.contains("identified_user_rules")) {
            identifiedUserRules.clear()
            for (ruleE in element.jsonObject.getArray("identified_user_rules")) {
                identifiedUserRules.add(IdentifiedUserRule(ruleE))
            }
        }
    }

    /**
     * Finds the [IdentifiedUserRule] whose age range contains the given age.
     *
     * @param age Age of current identified user in Years
     * @return the first [IdentifiedUserRule] with fromAge <= age < toAge, or null if no rule matches.
     */
    fun getIdentifiedUserRuleByAge(age: Int): IdentifiedUserRule? {
        // try to get user rule from array attributes
        for (iur in identifiedUserRules) {
            // Rules are checked in list order, so with overlapping ranges the earlier rule wins.
            if (age >= iur.fromAge && age < iur.toAge) {
                return iur
            }
        }
        return null
    }

    override fun toString(): String {
        return JSON.stableJSON.stringify(serializer(), this)
    }
}
