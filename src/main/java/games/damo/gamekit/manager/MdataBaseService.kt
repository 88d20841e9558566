/*
 * Sends a request with a binary body through BaseService.sendAsync and returns a separate promise
 * that the raw HTTP result settles. Host and path default to MdataURLUtil, with POST and a
 * ten-second timeout. Both outcome branches log the request and the response, then pass the result
 * to MdataResponsePromise, which maps it to parsed JSON or an error.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.globals.MdataURLUtil
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.JsonElement

open class MdataBaseService(engine: GameKitEngineInterface) : BaseService(engine) {

    fun requestApi(
        postData: Map<String, ByteArray>,
        host: String = MdataURLUtil.host,
        path: String = MdataURLUtil.path,
        reqMethod: HttpMethod = HttpMethod.POST,
        timeoutMillis: Long = 10_000,
    ): PromiseInterface<JsonElement> {

        // The Content-Type header marks the body as binary; the last argument is passed as an
        // empty string.
        val promise = sendAsync(
            path,
            postData,
            mapOf(
                "Content-Type" to "application/binary"
            ),
            reqMethod,
            timeoutMillis,
            host,
            ""
        )
        val wrapperPromise = MdataResponsePromise()
        val request = httpRequest // this request's, when another is sent before its answer
        promise
            .then { response ->
                printRequestInfo(request.uri, request.method, request.headers, request.data)
                printResponseInfo(request.uri, response)
                // The success branch can still reject the wrapper, because handleResponse decides
                // by status code and body.
                wrapperPromise.handleResponse(response)
            }
            .otherwise { reason ->
                printRequestInfo(request.uri, request.method, request.headers, request.data)
                printResponseInfo(request.uri, null, reason)
                wrapperPromise.handleError(reason)
            }
        // Callers get the wrapper, which settles only after the raw promise's then or otherwise
        // branch has run.
        return wrapperPromise
    }
}
