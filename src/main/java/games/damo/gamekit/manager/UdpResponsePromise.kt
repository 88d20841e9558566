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
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.net.HttpURLConnection

/**
 * Handles the replies of the UDP API. Success: HTTP 200 with a JSON body, resolved whole. An error reply is a JSON body
 * `{"code": <int>, "message": "...", "extra_info": "..."}` (HTTP status >= 400, or 200 with a non-zero `code`): it rejects
 * with the reason `UdpApiError(message, code, extra_info)` stands for.
 */
open class UdpResponsePromise(waitFor: Waitable? = null) : Promise<JsonElement>(waitFor) {

    override fun reject(reason: Throwable) {
        val properReason = if (reason is UdpApiError) reason.properReason else reason
        super.reject(properReason)
        // block / token / network failures are prompted by ReasonListener's listeners
        ReasonListener.event.post(ReasonEvent(properReason))
    }

    fun handleResponse(response: RestfulHttpResponse) {
        val json = try {
            JSON.stableJSON.parseJson(response.body)
        } catch (errParse: Throwable) {
            null
        }
        val apiError = json?.let { apiError(it) }
        when {
            apiError != null -> reject(apiError)
            response.statusCode == HttpURLConnection.HTTP_OK && json != null -> resolve(json)
            response.body.isEmpty() -> reject(noResponseError)
            else -> {
                merror("error=${response.body} code = ${response.statusCode}")
                reject(badResponseError)
            }
        }
    }

    fun handleError(reason: Throwable) {
        val body = reason.message
        if (body.isNullOrBlank()) {
            reject(networkError)
            return
        }
        val apiError = try {
            apiError(JSON.stableJSON.parseJson(body))
        } catch (errParse: Throwable) {
            null
        }
        if (apiError == null) merror("error=$body")
        reject(apiError ?: badResponseError)
    }

    /** The error a reply body stands for, or null when it is no error reply. */
    private fun apiError(json: JsonElement): UdpApiError? {
        val code = ((json as? JsonObject)?.get("code") as? JsonPrimitive)
            ?.takeIf { !it.isString }?.intOrNull ?: return null
        if (code == 0) return null
        val message = (json["message"] as? JsonPrimitive)?.contentOrNull ?: ""
        val extraInfo = (json["extra_info"] as? JsonPrimitive)?.contentOrNull ?: ""
        return UdpApiError(message, code, extraInfo)
    }
}
