/*
 * A singleton function object with the (Rejectable, JsonElement) -> Unit shape, usable wherever
 * such a handler is expected.
 */
package games.damo.gamekit.payment

import games.damo.gamekit.utils.Rejectable
import kotlinx.serialization.json.JsonElement

internal object PaymentServiceReportIssueOrderClosure: (Rejectable, JsonElement) -> Unit {
    // The report response is ignored
    override fun invoke(receiver: Rejectable, response: JsonElement) {
    }
}
