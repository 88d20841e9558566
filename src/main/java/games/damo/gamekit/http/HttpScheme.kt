/*
 * Lists the URL schemes a request may use, each with lowercase text.
 */
package games.damo.gamekit.http

enum class HttpScheme(val scheme: String)
{

    HTTP("http"),
    HTTPS("https")

}
