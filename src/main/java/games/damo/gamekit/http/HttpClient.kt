/*
 * Turns a built RestfulHttpRequest into a RestfulHttpPromise, which issues the request on this
 * client's engine as it is constructed.
 */
package games.damo.gamekit.http

class HttpClient(private val engine: RestfulHttpEngine)
{

    fun sendAsync(request: RestfulHttpRequest) : RestfulHttpPromise
    {
        return RestfulHttpPromise(this.engine, request.uri, request.method, request.headers, request.data, request.timeoutInMillisecond)
    }

}
