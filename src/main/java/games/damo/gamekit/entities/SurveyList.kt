/*
 * Builds a survey list from a JSON response: the secondary constructor reads the "result" object,
 * turns each "list" entry into a Questionnaire, and takes the available count.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class SurveyList() {

    var list: MutableList<Questionnaire> = mutableListOf()

    @SerialName("total_available_count")
    var availableNumber = 0

    constructor(element: JsonElement) : this() {
        // A missing "result" key throws IllegalArgumentException before either field is filled.
        if (!element.jsonObject.contains("result")) {
            throw IllegalArgumentException("Invalid survey format")
        }
        val res = element.jsonObject["result"]!!
        if (res.contains("list")) {
            res.jsonObject.getArray("list").forEach {
                list.add(Questionnaire(it))
            }
        }
        val top = if (res.contains("total_available_count")) {
            res.jsonObject["total_available_count"]!!
        } else null
        // A missing count, or a null from intOrNull, sets availableNumber to 0.
        availableNumber = top?.intOrNull ?: 0
    }
}
