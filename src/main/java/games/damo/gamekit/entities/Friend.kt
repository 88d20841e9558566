/*
 * Builds a serializable Friend holding an id and a display name, either directly or from a JSON
 * object, replacing absent values with empty strings.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.contentOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class Friend(
	var id: String,
	var name: String) {
	/**
	 * Both fields start empty and are then overwritten. The name comes from "name" unless both
	 * name-part keys exist; a null part still keeps the space, e.g. first "Ann" gives "Ann ".
	 */
	constructor(ele: JsonElement) : this("", "") {
		var t = ""
		this.id = (if (ele.contains("id")) ele.jsonObject["id"]!!.contentOrNull else null) ?: t
		// Prefer "first_name last_name" when both are present, otherwise fall back to "name"
		name = if (
			(ele.jsonObject.contains("first_name") &&
					ele.jsonObject.contains("last_name"))) {
			((if (ele.contains("first_name")) ele.jsonObject["first_name"]!!.contentOrNull else null) ?: t) + " " +
					((if (ele.contains("last_name")) ele.jsonObject["last_name"]!!.contentOrNull else null) ?: t)
		} else {
			(if (ele.contains("name")) ele.jsonObject["name"]!!.contentOrNull else null) ?: t
		}
	}

}
