/*
 * Provides services with a helper that builds an HTTPS request and sends it asynchronously, plus
 * request and response log formatters. sendAsync adds the caller's headers first and then the
 * client info, player token and an optional stored priority-accept-policy. It keeps the built
 * request in a field and returns the client's promise. Both log helpers either print directly in
 * debug mode or pass the line to mdebug.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.EngineService
import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.http.HttpScheme
import games.damo.gamekit.http.RestfulHttpPromise
import games.damo.gamekit.http.RestfulHttpRequest
import games.damo.gamekit.http.RestfulHttpResponse
import games.damo.gamekit.logging.LogLevel
import games.damo.gamekit.logging.mdebug

/**
 * 对外暴露Service基类
 */
open class BaseService(engine: GameKitEngineInterface) : EngineService(engine) {
    /**
     * Replaced on every sendAsync call, so it holds only the latest request. Reading it before the
     * first call throws because it is lateinit.
     */
    lateinit var httpRequest: RestfulHttpRequest

    /**
     * 异步发送 HTTP 请求
     *
     *@param path 请求的接口路径
     *@param postData  请求的参数
     *@param headers  请求的header参数
     *@param reqMethod  请求方式Post,Get
     *@param timeoutMillis 请求超时
     *@param host 请求host
     *@param rootPath 请求路径
     */
    fun sendAsync(
        path: String,
        postData: Map<String, Any>,
        headers: Map<String, String> = emptyMap(),
        reqMethod: HttpMethod,
        timeoutMillis: Long,
        host: String,
        rootPath: String
    ): RestfulHttpPromise {
        val clientInfo = Globals.clientInfo.toString() //客户设备信息
        // With no current player, an empty player-token header is still sent.
        val playerToken = Globals.currentPlayer?.playerToken ?: ""
        val acceptPolicy = Globals.persistent.get("priority-accept-policy")
        httpRequest = RestfulHttpRequest {
            this.scheme = HttpScheme.HTTPS
            this.host = host
            // The two parts are joined with no separator added. For example "/api" and "/login"
            // give "/api/login".
            this.path = rootPath + path
            this.method = reqMethod
            this.data = postData
            this.timeoutInMillisecond = timeoutMillis
            this.headerBuilder {
                // Set headers
                headers.forEach { (key, value) ->
                    add(key, value)
                }
                // These headers are added after the caller-supplied ones.
                add("client-info", clientInfo)
                add("player-token", playerToken)
                // The policy header is sent only when a non-empty value has been stored under that
                // key.
                if (acceptPolicy.isNotEmpty()) {
                    add("priority-accept-policy", acceptPolicy)
                }
            }
        }
        return httpClient.sendAsync(httpRequest)
    }

    /**
     * 打印请求日志
     * @param uri 请求地址
     */
    fun printRequestInfo(
        uri: String,
        method: HttpMethod,
        headers: Map<String, String>,
        data: Map<String, Any>,
        isSend: Boolean = false,
        isDirectPrint: Boolean = false
    ) {
        val str = "[URI]:$uri [Request] ${method.name} | ${if (isSend) "send" else "receive"} | headers=$headers | postData:"
        var s = ""
        // Pairs with empty keys are skipped and every kept pair ends with a comma. For example a=1
        // and b=2 give "a=1,b=2,".
        data.forEach { (key, value) ->
            if (key.isNotEmpty()) s += "$key=${value},"
        }
        val logData = "$str$s"
        if (isDirectPrint) {
            //用于某些VM初始化前调用的,log函数还不可用时可直接打印
            if (Globals.isDebug) println("[GameKit-DirectPrint][${LogLevel.DEBUG}] $logData")
        } else {
            mdebug(logData)
        }
    }

    /**
     * 打印响应日志
     */
    fun printResponseInfo(
        uri: String,
        response: RestfulHttpResponse? = null,
        error: Throwable? = null,
        isDirectPrint: Boolean = false
    ) {
        val str = "[URI]:$uri [Response]"
        var s = ""
        // A response and an error can both appear on one line. With neither, only the URI prefix
        // is logged.
        response?.let {
            s += " statusCode=${response.statusCode} | body=${response.body}"
        }
        error?.let {
            s += " error=${error.message}"
        }
        val logData = "$str$s"
        if (isDirectPrint) {
            //用于某些VM初始化前调用的,log函数还不可用时可直接打印
            if (Globals.isDebug) println("[GameKit-DirectPrint][${LogLevel.DEBUG}] $logData")
        } else {
            mdebug(logData)
        }
    }
}
