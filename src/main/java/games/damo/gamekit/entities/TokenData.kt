/*
 * Holds a player's session tokens, revealed platform and player id, and writes them out as JSON
 * through toString. One constructor takes explicit values and swaps an empty or expired refresh
 * token for the one held by last. The other reads each known key from a JSON element on its own,
 * leaving defaults for missing keys. The last property parses the persisted "token_data" string
 * with that JSON constructor, so stored data needs a player or refresh token or reading it throws.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.getTimestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.content
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.doubleOrNull
import games.damo.gamekit.entities.floatOrNull
import games.damo.gamekit.entities.int
import games.damo.gamekit.entities.intOrNull
import games.damo.gamekit.entities.longOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class TokenData() {

    @SerialName("player_token")
    var playerToken: PlayerToken = PlayerToken("", 0)
    @SerialName("refresh_token")
    var refreshToken: RefreshToken = RefreshToken("", 0)
    var platform: RevealedPlatform = RevealedPlatform.DEVICE
    @SerialName("player_id")
    var playerId = ""

    /**
     * Construct a TokenData object based on refresh token and the revealed platform,
     * regardless of whether or not a platform player token exists.
     * An empty or expired refresh token is replaced by the last stored one.
     */
    constructor(
        playerId: String,
        platform: RevealedPlatform,
        playerToken: PlayerToken,
        refreshToken: RefreshToken
    ) : this() {
        this.playerId = playerId
        this.platform = platform
        this.playerToken = playerToken
        this.refreshToken = when {
            // The check is strict greater-than, so a token whose exp equals the current timestamp
            // counts as expired and is replaced.
            refreshToken.token.isNotEmpty() && refreshToken.exp > getTimestamp() -> refreshToken
            else -> {
                // Each access of last reads and parses persistent storage again; with nothing
                // stored it yields a default object whose refresh token is empty.
                last.refreshToken
            }
        }

    }

    /**
     * Initialize a TokenData object from a json element.
     */
    constructor(element: JsonElement) : this() {
        when {
            element.jsonObject.contains("platform") -> {
                // The contains check guards the key, but the !! still throws if the value cannot
                // be read as a String.
                val platform = element.lookup<String>("platform")!!
                this.platform = RevealedPlatform.getEnumByValue(platform, RevealedPlatform.DEVICE)
            }
        }
        when {
            element.jsonObject.contains("player_token") -> {
                val token = element.jsonObject["player_token"]!!
                // Missing or unreadable fields fall back to "" and 0, so a token object without
                // exp is kept with exp 0.
                playerToken = PlayerToken(token.lookup<String>("token") ?: "", token.lookup<Int>("exp") ?: 0)
            }
        }
        when {
            element.jsonObject.contains("refresh_token") -> {
                val refresh = element.jsonObject["refresh_token"]!!
                refreshToken = RefreshToken(refresh.lookup<String>("token") ?: "", refresh.lookup<Int>("exp") ?: 0)
            }
        }
        when {
            element.jsonObject.contains("player_id") -> {
                playerId = element.lookup<String>("player_id") ?: ""
            }
        }
        when {
            // Validation runs only after every field is assigned, so an element holding just
            // player_id or platform is rejected.
            !(element.jsonObject.contains("player_token") || element.jsonObject.contains("refresh_token")) -> {
                throw IllegalArgumentException("Invalid token format")
            }
        }
    }

    /**
     * Uses the SerialName keys, the same keys the JSON constructor reads back.
     */
    override fun toString() = JSON.stableJSON.stringify(TokenData.serializer(), this)

    // Reads the value under key as T, or null when the key is absent or the value has another type.
    private inline fun <reified T> JsonElement.lookup(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return if(contains(key)) {
            val value: JsonElement = jsonObject[key]!!
            when (T::class) {
                Boolean::class ->
                    (value.booleanOrNull ?: when {
                        // A nonzero int reads as true, so 2 gives true and 0 gives false.
                        value.intOrNull != null -> value.int != 0
                        // Text is uppercased before matching, so "yes" or "on" gives true and any
                        // other text gives false.
                        value.contentOrNull != null -> value.content.uppercase() in listOf("Y","ON","YES","TRUE")
                        else -> null
                    }) as? T
                Int::class -> value.intOrNull as? T
                Long::class -> value.longOrNull as? T
                Double::class -> value.doubleOrNull as? T
                Float::class -> value.floatOrNull as? T
                else -> value.contentOrNull as? T
            }

        } else {
            null
        }
    }

    companion object {
        val last : TokenData
            get() {
                // Only a non-empty stored string is parsed.
                val tokens = Globals.persistent.get("token_data")
                return if (tokens.isNotEmpty()) {
                    TokenData(JSON.stableJSON.parseJson(tokens))
                } else {
                    TokenData()
                }
            }
    }
}
