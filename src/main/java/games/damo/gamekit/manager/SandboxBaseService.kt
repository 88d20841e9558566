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
        val promise = sendAsync(
            path,
            postData,
            reqMethod = reqMethod,
            timeoutMillis = timeoutMillis,
            host = host,
            rootPath = rootPath
        )
        val wrapperPromise = UdpResponsePromise()
        promise
            .then { response ->
                printRequestInfo(httpRequest.uri, httpRequest.method, httpRequest.headers, httpRequest.data)
                printResponseInfo(httpRequest.uri, response)
                wrapperPromise.handleResponse(response)
            }
            .otherwise { reason ->
                printRequestInfo(httpRequest.uri, httpRequest.method, httpRequest.headers, httpRequest.data)
                printResponseInfo(httpRequest.uri, null, reason)
                wrapperPromise.handleError(reason)
            }
        return wrapperPromise
    }
}
