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
