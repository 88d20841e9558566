/*
 * Turns a finished HTTP call into either a parsed JSON result or a rejection carrying a
 * UdpApiError. Callers feed it through handleResponse for replies or handleError for transport
 * failures, and each branch ends in resolve or the overridden reject.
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

/**
 * 处理UDP API项目的接口请求回执。
 *
 */
open class SandboxResponsePromise(waitFor: Waitable? = null) : Promise<JsonElement>(waitFor) {
    /**
     * Only UdpApiError is accepted, and any other Throwable throws at once. Its properReason, not
     * the wrapper, is what reaches listeners.
     */
    override fun reject(reason: Throwable) {
        if (reason !is UdpApiError) throw Throwable("UdpApiPromise only accept UdpApiError to reject")
        super.reject(reason.properReason)
    }

    fun handleResponse(response: RestfulHttpResponse) {
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            try {
                // Only status 200 is parsed; a body that fails to parse is logged and becomes
                // badResponseError.
                resolve(JSON.stableJSON.parseJson(response.body))
            } catch (errParse: Throwable) {
                merror("error=${errParse.message}")
                reject(badResponseError)
            }
        } else {
            // For a non-200 status, an empty body means noResponseError (e.g. 502 with ""), while
            // any text is logged and becomes badResponseError.
            if (response.body.isEmpty()) {
                reject(noResponseError)
            } else {
                merror("error=${response.body}")
                reject(badResponseError)
            }
        }
    }

    fun handleError(reason: Throwable) {
        // A null or blank message is treated as networkError, and any other message as
        // badResponseError.
        if (reason.message.isNullOrBlank()) {
            reject(networkError)
        } else {
            merror("error=${reason.message}")
            reject(badResponseError)
        }
    }
}
