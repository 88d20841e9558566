/*
 * Settles a JSON promise from an HTTP result and maps every failure to one of the UdpApiError
 * values. handleResponse resolves only on status 200 with a body that parses. handleError covers
 * failures where no response arrived. reject is overridden so that it accepts only a UdpApiError
 * and rejects with that error's properReason instead.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.entities.JSON
import games.damo.gamekit.http.RestfulHttpResponse
import games.damo.gamekit.logging.merror
import games.damo.gamekit.udp.UdpApiError
import games.damo.gamekit.udp.badResponseError
import games.damo.gamekit.udp.networkError
import games.damo.gamekit.udp.noResponseError
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Waitable
import kotlinx.serialization.json.JsonElement
import java.net.HttpURLConnection

open class MdataResponsePromise(waitFor: Waitable? = null): Promise<JsonElement>(waitFor) {

    /**
     * Any other Throwable is thrown to the caller rather than rejecting the promise.
     */
    override fun reject(reason: Throwable) {
        if (reason !is UdpApiError) {
            throw Throwable("UdpApiPromise only accept UdpApiError to reject")
        }
        super.reject(reason.properReason)
    }

    fun handleResponse(response: RestfulHttpResponse) {
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            try {
                // A 200 body that fails to parse is logged and rejected as badResponseError.
                val json = JSON.stableJSON.parseJson(response.body)
                this.resolve(json)
            } catch (e: Throwable) {
                merror("parse error=${e.message} code = ${response.statusCode}")
                this.reject(badResponseError)
            }
        } else {
            // For a non-200 status, an empty body means no response, so a 500 with an empty body
            // gives noResponseError, while a 500 with text gives badResponseError.
            if (response.body.isEmpty()) {
                this.reject(noResponseError)
            } else {
                merror("response error=${response.body} code = ${response.statusCode}")
                this.reject(badResponseError)
            }
        }
    }

    fun handleError(reason: Throwable) {
        // A null or blank message maps to networkError, and any other message is logged and maps
        // to badResponseError.
        if (reason.message.isNullOrBlank()) {
            this.reject(networkError)
        }
        else {
            merror("error=${reason.message}")
            this.reject(badResponseError)
        }
    }
}
