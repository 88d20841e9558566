/*
 * Holds the status code and body text that the engine gives to onSuccess.
 */
package games.damo.gamekit.http

data class RestfulHttpResponse(
    val statusCode: Int,
    val body: String
)
