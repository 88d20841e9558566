/*
 * Gives UDP services one call that sends a request through the inherited sendAsync, logs the
 * request and its outcome, and hands back a promise settled from the HTTP result.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.http.RestfulHttpResponse
import games.damo.gamekit.utils.PromiseInterface

import kotlinx.serialization.json.JsonElement

/**
 * UDP服务基类
 *
 */
open class UdpBaseService(engine: GameKitEngineInterface) : BaseService(engine) {
    /**
     * By default this sends a POST whose body map holds one empty key with an empty value. The
     * timeout defaults to 10000 ms, which is 10 seconds, and host and root path come from Globals.
     */
    fun requestApi(
        path: String,
        postData: Map<String, Any> = mapOf("" to ""),
        reqMethod: HttpMethod = HttpMethod.POST,
        timeoutMillis: Long = 10000L,
        host: String = Globals.environmentVariables.udpHost,
        rootPath: String = Globals.environmentVariables.udpApiRootPath

    ): PromiseInterface<JsonElement> {
        val httpPromise = this.sendAsync(path, postData, reqMethod = reqMethod, timeoutMillis = timeoutMillis, host = host,  rootPath = rootPath)
        // Reads httpRequest straight after sendAsync, so the logged request is the one just sent.
        printRequestInfo(this.httpRequest.uri, this.httpRequest.method, this.httpRequest.headers, this.httpRequest.data, isSend = true)
        val resultPromise = UdpResponsePromise()
        val request = httpRequest // this request's, when another is sent before its answer
        httpPromise.then { response: RestfulHttpResponse ->
            printResponseInfo(request.uri, response)
            resultPromise.handleResponse(response)
        }.otherwise { reason: Throwable ->
            printResponseInfo(request.uri, error = reason)
            resultPromise.handleError(reason)
        }
        // Returned before the reply arrives; the then/otherwise handlers settle it later.
        return resultPromise
    }
}
