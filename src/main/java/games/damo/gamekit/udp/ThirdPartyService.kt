/*
 * Fetches a player's friend list from two social network APIs and turns each JSON reply into an
 * array of Friend. Each public method sends a GET through the inherited requestApi to a host read
 * from Globals.environmentVariables, with the access token in the query string. It then hands the
 * reply's string form to a private parser. The parsers never reject the promise: on any parse
 * failure they log the message and return the friends collected so far, which may be an empty
 * array.
 */
package games.damo.gamekit.udp

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.Friend
import games.damo.gamekit.entities.JSON
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.http.HttpMethod
import games.damo.gamekit.logging.merror
import games.damo.gamekit.manager.UdpBaseService
import games.damo.gamekit.utils.PromiseInterface
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import games.damo.gamekit.entities.getArray
import games.damo.gamekit.entities.getObject

class ThirdPartyService(engine: GameKitEngineInterface) : UdpBaseService(engine) {

    fun facebookFriends(accessToken: String): PromiseInterface<Array<Friend>> {
        // Arguments after the path go to requestApi by position: an empty map, GET, 0, the
        // configured host and an empty string.
        return this.requestApi(
            "/v7.0/me/friends?fields=id,name&access_token=$accessToken",
            mapOf(),
            HttpMethod.GET,
            0,
            Globals.environmentVariables.facebookGraphHost,
            ""
        ).then { parserFacebookFriends(it.toString()) }
    }

    fun vkFriends(accessToken: String): PromiseInterface<Array<Friend>> {
        return this.requestApi(
            "/method/friends.get?v=5.52&access_token=$accessToken&fields=id,name",
            mapOf(),
            HttpMethod.GET,
            0,
            Globals.environmentVariables.vkApiHost,
            ""
        ).then { parserVKFriends(it.toString()) }
    }

    // Friends parsed before an error are still returned.
    private fun parserFacebookFriends(content: String): Array<Friend> {
        val list = mutableListOf<Friend>()
        try {

            // Expects a top-level object whose "data" field is an array, and each element becomes
            // one Friend.
            val data = JSON.stableJSON.parseJson(content).jsonObject.getArray("data")

            data.mapTo(list) { it: JsonElement -> Friend(it) }
        } catch (e: Throwable) {
            merror("parserFacebookFriends error ${e.message}")
        }
        return list.toTypedArray()
    }

    private fun parserVKFriends(content: String): Array<Friend> {
        val list = mutableListOf<Friend>()
        try {

            // Here the friends array sits one level deeper than in the other parser, at
            // response.items.
            val response = JSON.stableJSON.parseJson(content).jsonObject.getObject("response")

            val data = response.getArray("items")

            data.mapTo(list) { it: JsonElement -> Friend(it) }
        } catch (e: Throwable) {
            merror("parserVKFriends error ${e.message}")
        }
        return list.toTypedArray()
    }
}
