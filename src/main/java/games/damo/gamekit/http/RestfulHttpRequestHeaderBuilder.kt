/*
 * Collects headers for headerBuilder; adding a key again overwrites its earlier value.
 */
package games.damo.gamekit.http

class RestfulHttpRequestHeaderBuilder()
{

    var headers: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, data: String)
    {
        headers[key] = data
    }

}
