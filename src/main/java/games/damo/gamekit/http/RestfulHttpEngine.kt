/*
 * Contract for starting an HTTP request that reports its outcome through callbacks and returns a
 * Waitable the caller can block on.
 */
package games.damo.gamekit.http

import games.damo.gamekit.utils.Waitable

interface RestfulHttpEngine
{

    // Defaults are GET, no headers, no data and a 10000 ms timeout.
    fun requestAsync(
        uri: String,
        onSuccess: (RestfulHttpResponse) -> Unit,
        onError: (Throwable) -> Unit,
        method: HttpMethod = HttpMethod.GET,
        headers: Map<String, String> = mapOf(),
        data: Map<String, Any> = mapOf(),
        timeoutInMillisecond: Long = 10000
    ) : Waitable

}
