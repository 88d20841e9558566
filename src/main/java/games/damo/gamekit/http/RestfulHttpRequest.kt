/*
 * A mutable description of an HTTP request, filled in by assignment or by the builder blocks. uri
 * joins scheme, host, path and query parameters into the address that HttpClient hands to the
 * engine.
 */
package games.damo.gamekit.http

import games.damo.gamekit.mp.urlEncode

class RestfulHttpRequest()
{

    var host: String = ""

    var path: String = ""

    var scheme: HttpScheme = HttpScheme.HTTPS

    var method: HttpMethod = HttpMethod.GET

    var data: Map<String, Any> = mapOf()

    var headers: Map<String, String> = mapOf()

    var timeoutInMillisecond: Long = 10000

    var followRedirects: Boolean = true

    /**
     * Only set through parameterBuilder.
     */
    private var queryParameters: Map<String, String> = mapOf()

    /**
     * Each builder call replaces the earlier map rather than merging into it.
     */
    fun headerBuilder(init: RestfulHttpRequestHeaderBuilder.() -> Unit)
    {
        this.headers = RestfulHttpRequestHeaderBuilder().also(init).headers
    }

    fun parameterBuilder(init: RestfulHttpRequestQueryParameterBuilder.() -> Unit)
    {
        this.queryParameters = RestfulHttpRequestQueryParameterBuilder().also(init).parameters
    }

    fun dataBuilder(init: RestfulHttpRequestPostDataBuilder.() -> Unit)
    {
        this.data = RestfulHttpRequestPostDataBuilder().also(init).postData
    }

    val uri: String get()
    {
        // Uses the enum constant's name, lowercased, so HTTPS gives https. Host and path are
        // appended as given, with no separator added between them.
        var uri = StringBuilder().append(scheme.toString().lowercase()).append("://").append(host).append(path).toString()
        if (queryParameters.isNotEmpty())
        {
            // If host or path already holds a ?, only the pairs are appended.
            if (uri.indexOf("?") < 0)
            {
                uri += "?"
            }
            queryParameters.forEach {
                // Every pair ends with &, so whenever parameters exist the URI ends with a
                // trailing &.
                uri += it.key.urlEncode() + "=" + it.value.urlEncode() + "&"
            }
        }
        return uri
    }

}
