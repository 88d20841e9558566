package games.damo.gamekit.payment.entities

import games.damo.gamekit.entities.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A country packages are sold in. */
@Serializable
data class PayCountry(val countryCode: String) {

    /** From a package's `country_code`. */
    constructor(element: JsonElement) : this(element.get<String>("country_code") ?: "")
}
