/*
 * A promise for one HTTP response. Constructing it starts the request on the engine, and the
 * engine's callbacks resolve or reject this promise.
 */
package games.damo.gamekit.http

import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.Waitable

class RestfulHttpPromise(
    engine: RestfulHttpEngine,
    uri: String,
    method: HttpMethod = HttpMethod.GET,
    headers: Map<String, String> = mapOf(),
    data: Map<String, Any> = mapOf(),
    timeoutInMillisecond: Long = 10000
) : Promise<RestfulHttpResponse>()
{
    /**
     * Set during construction, so the request is issued before the constructor returns.
     */
    private var asyncReq: Waitable = engine.requestAsync(
        uri,
        onSuccess = { resolve(it) },
        onError = { reject(it) },
        method, headers, data, timeoutInMillisecond
    )

    @Throws(InterruptedException::class)
    override fun await()
    {
        // The parent await runs first, then the engine request is joined; both must return before
        // this await does.
        super.await()
        asyncReq.await()
    }

}
