/*
 * Sends a request to the host and root path taken from Globals.environmentVariables, with a
 * caller-given path. It returns a UdpResponsePromise that settles from the raw result. Unlike the
 * Mdata variant, it passes no headers argument and takes string form fields rather than bytes.
 * Both outcome branches log the request and the response before handing the result to the wrapper.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.JsonElement

open class SandboxBaseService(engine: GameKitEngineInterface) : BaseService(engine) {

    fun requestApi(
        path: String,
        postData: Map<String, String> = mapOf("" to ""),
        reqMethod: HttpMethod = HttpMethod.POST,
        timeoutMillis: Long = 10_000,
        host: String = Globals.environmentVariables.udpHost,
        rootPath: String  = Globals.environmentVariables.udpApiRootPath
    ): PromiseInterface<JsonElement> {
        // Named arguments let this call skip the headers argument that the Mdata variant passes.
        val promise = sendAsync(
            path,
            postData,
            reqMethod = reqMethod,
            timeoutMillis = timeoutMillis,
            host = host,
            rootPath = rootPath
        )
        // The caller gets this wrapper, never the raw sendAsync promise.
        val wrapperPromise = UdpResponsePromise()
        val request = httpRequest // this request's, when another is sent before its answer
        promise
            .then { response ->
                printRequestInfo(request.uri, request.method, request.headers, request.data)
                printResponseInfo(request.uri, response)
                // A successful transport result is still judged by the wrapper's handleResponse.
                wrapperPromise.handleResponse(response)
            }
            .otherwise { reason ->
                printRequestInfo(request.uri, request.method, request.headers, request.data)
                printResponseInfo(request.uri, null, reason)
                wrapperPromise.handleError(reason)
            }
        return wrapperPromise
    }
}
