/*
 * Collects query parameters for parameterBuilder; a repeated key keeps its last value, left
 * unencoded until uri is read.
 */
package games.damo.gamekit.http

class RestfulHttpRequestQueryParameterBuilder()
{

    var parameters: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, data: String)
    {
        parameters[key] = data
    }

}
