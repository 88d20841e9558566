/*
 * Handles a successful exchange-rate response by building an ExchangeRate from the JSON and
 * storing it in Globals.exchangeRate, ignoring the rejectable.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.entities.ExchangeRate
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.utils.Rejectable

import kotlinx.serialization.json.JsonElement

internal class ExchangeRateSuccessHandler : (Rejectable, JsonElement) -> Unit {
    override fun invoke(rejectable: Rejectable, ele: JsonElement) {
        Globals.exchangeRate = ExchangeRate(ele)
    }
}
