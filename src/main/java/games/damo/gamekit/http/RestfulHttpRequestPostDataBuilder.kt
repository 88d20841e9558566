/*
 * Collects string data for dataBuilder; a repeated key keeps its last value.
 */
package games.damo.gamekit.http

class RestfulHttpRequestPostDataBuilder()
{

    var postData: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, data: String)
    {
        postData[key] = data
    }

}
