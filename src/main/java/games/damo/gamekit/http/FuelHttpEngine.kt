/*
 * Runs one HTTP request through Fuel. It maps the method, sets the timeout and headers, and for
 * POST, PUT and PATCH attaches either a raw body or form parameters. Fuel's response callback then
 * sends the outcome to onError or onSuccess. The Waitable it returns lets callers block on the
 * request.
 */
package games.damo.gamekit.http

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import games.damo.gamekit.utils.Waitable

class FuelHttpEngine : RestfulHttpEngine
{

    override fun requestAsync(uri: String, onSuccess: (RestfulHttpResponse) -> Unit, onError: (Throwable) -> Unit, method: HttpMethod, headers: Map<String, String>, data: Map<String, Any>, timeoutInMillisecond: Long) : Waitable
    {
        // Method.valueOf throws IllegalArgumentException unless the text of method names a Fuel
        // Method constant exactly.
        val request = Fuel.request(Method.valueOf(method.toString()), uri)
        request.timeout(timeoutInMillisecond.toInt())
        headers.forEach { (t, u) -> request.set(t, u) }
        if (method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH)
        {
            // A "JSON_BODY" entry is sent as the raw body instead of form parameters
            if (data.containsKey("JSON_BODY"))
            {
                val body = data["JSON_BODY"]
                when (body)
                {
                    is ByteArray ->
                    {
                        request.body(body)
                    }
                    is String ->
                    {
                        request.body(body)
                    }
                    else ->
                    {
                        // Any other JSON_BODY type, null included, sends an empty body.
                        request.body("")
                    }
                }
            }
            else
            {
                // Each map entry becomes one name/value form pair.
                request.parameters = data.toList()
            }
        }
        val promise = request.response { _, response, result ->
            val err = result.component2()
            // The body is read before the error check so it can serve as the error message.
            val responseBody = response.body().asString("text/plain")
            if (err != null)
            {
                // With an empty body, Fuel's error becomes the cause; otherwise the body text
                // becomes the message and Fuel's error is not passed on.
                if (response.body().isEmpty())
                {
                    return@response onError(Throwable(null, err))
                }
                else
                {
                    return@response onError(Throwable(responseBody))
                }
            }
            // Only reached without an error; passes the status code along with the body text.
            return@response onSuccess(RestfulHttpResponse(response.statusCode, responseBody))
        }
        return FuelBlockingHelper(promise)
    }

}
