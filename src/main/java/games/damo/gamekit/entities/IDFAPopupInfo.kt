/*
 * Reads three popup image URLs from a JSON object. Each field stays empty unless the object has
 * "allow_tracking_button", and a non-object element leaves all three empty.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.json.JsonElement

class IDFAPopupInfo {
    var backgroundURL: String = ""
    var allowedURL: String = ""
    var closeURL: String = ""

    constructor()

    constructor(element: JsonElement) {
        if (element.contains("allow_tracking_button")) {
            backgroundURL = element.get("popup_background") ?: ""
            allowedURL = element.get("allow_tracking_button") ?: ""

            // The close button is optional, so closeURL stays empty when its key is absent.
            if (element.contains("popup_close_button")) {
                closeURL = element.get("popup_close_button") ?: ""
            }
        }
    }
}
