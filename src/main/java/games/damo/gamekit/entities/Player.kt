/*
 * Holds a player's account profile, prompt flags and session tokens, filled either through the
 * primary constructor or from a server JSON response. The JSON constructor starts from empty
 * defaults, then overwrites each field from the "result" object using three private helpers. Each
 * helper returns null for an absent key, so every field falls back to an empty string, zero or
 * false. The token getters read through tokenData, which is built only after the profile fields it
 * depends on are parsed.
 */
package games.damo.gamekit.entities

import games.damo.gamekit.globals.Globals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import games.damo.gamekit.entities.booleanOrNull
import games.damo.gamekit.entities.contentOrNull
import games.damo.gamekit.entities.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * A player account and its session tokens.
 *
 * @param playerId The player's account id.
 * @param name The player's account name.
 * @param uuid The player's account uuid.
 * @param platform The platform the account is revealed on.
 */
@Serializable
data class Player(
    var playerId: String,
    var name: String,
    var uuid: String,
    var platform: RevealedPlatform
) {
    var email: String = ""
    var phone: String = ""
    var shouldSetPassword: Boolean = false
    var isEmailVerified: Boolean = false
    var isPhoneVerified: Boolean = false
    var securityCodeSecret: String = ""
    var enableResetPassword: Boolean = false
    /**
     * Players made through the primary constructor keep this default TokenData(), and only the
     * JSON constructor replaces it.
     */
    internal var tokenData: TokenData = TokenData()

    /**
     * The same server key is read by hand at the matching step of the JSON constructor, so a
     * rename must change both places.
     */
    @SerialName("prompt_bind_account")
    var promptConnectAccount: Boolean = false

    @SerialName("prompt_security_setting")
    var promptSecuritySetting: Boolean = false

    @SerialName("prompt_accept_policy")
    var promptProtocol: Boolean = false

    @SerialName("has_accept_policy")
    var hasAcceptProtocol: Boolean = false

    var antiAddiction = AntiAddiction()

    /**
     * Get the playerToken string.
     *
     * @return Returns the playerToken: String.
     */
    val playerToken: String get() = tokenData.playerToken.token

    val refreshToken: String get() = tokenData.refreshToken.token

    fun getPlayerTokenExp(): Int = tokenData.playerToken.exp

    fun getRefreshTokenExp(): Int = tokenData.refreshToken.exp

    /**
     * isInvalid follows the refresh token's expiry, while isExpired below follows the player
     * token's.
     */
    val isInvalid: Boolean
        get() = tokenData.refreshToken.isExpired

    val isExpired: Boolean
        get() = tokenData.playerToken.isExpired

    /**
     * Reading this throws a NullPointerException unless Globals.remoteGameConfig has been set
     * first.
     */
    val shouldSocialIdentified: Boolean
        get() = Globals.remoteGameConfig!!.antiAddictionConfig.isAvailable

    /**
     * Reads a player from a server response whose fields are under "result".
     */
    constructor(element: JsonElement) : this(
        "", "", "", RevealedPlatform.DEVICE
    ) {
        // A response without a "result" key is rejected by the throw at the end rather than
        // producing an empty player.
        if (element.jsonObject.contains("result")) {
            val result: JsonElement = element.jsonObject["result"]!!
            playerId = stringField(result, "player_id") ?: ""
            name = stringField(result, "username") ?: ""
            uuid = stringField(result, "uuid") ?: ""
            email = stringField(result, "email") ?: ""
            phone = stringField(result, "phone") ?: ""
            platform = RevealedPlatform.getEnumByValue(stringField(result, "revealed_platform") ?: "", RevealedPlatform.DEVICE)
            shouldSetPassword = booleanField(result, "should_set_pwd") ?: false
            enableResetPassword = booleanField(result, "enable_change_pwd") ?: false
            isEmailVerified = booleanField(result, "is_email_verified") ?: false
            isPhoneVerified = booleanField(result, "is_phone_verified") ?: false
            securityCodeSecret = stringField(result, "security_code_secret") ?: ""

            val playerToken = PlayerToken(
                stringField(result, "player_token") ?: "",
                intField(result, "player_token_exp") ?: 0
            )
            val refreshToken = RefreshToken(
                stringField(result, "refresh_token") ?: "",
                intField(result, "refresh_token_exp") ?: 0
            )

            // This must run after playerId and platform are assigned, or TokenData would receive
            // the empty defaults instead of the parsed values.
            tokenData = TokenData(playerId, platform, playerToken, refreshToken)
            promptConnectAccount = booleanField(result, "prompt_bind_account") ?: false
            promptSecuritySetting = booleanField(result, "prompt_security_setting") ?: false
            promptProtocol = booleanField(result, "prompt_accept_policy") ?: false
            hasAcceptProtocol = booleanField(result, "has_accept_policy") ?: false
            // AntiAddiction is handed the whole result object, not the nested value. Without the
            // key, the default from the field initializer stays.
            if (result.contains("anti_addiction")) {
                antiAddiction = AntiAddiction(result)
            }
        } else {
            throw IllegalArgumentException("Invalid player format")
        }
    }

    /**
     * A present key can still yield null if contentOrNull gives null, and the caller's fallback
     * then applies.
     */
    private fun stringField(element: JsonElement, key: String): String? =
        if (element.contains(key)) element.jsonObject[key]!!.contentOrNull else null

    private fun intField(element: JsonElement, key: String): Int? =
        if (element.contains(key)) element.jsonObject[key]!!.intOrNull else null

    // Accepts JSON booleans, numbers (non-zero is true) and the strings Y, ON, YES and TRUE.
    private fun booleanField(element: JsonElement, key: String): Boolean? {
        if (!element.contains(key)) return null
        val value = element.jsonObject[key]!!
        // Each check returns as soon as one interpretation succeeds. For example, 2 gives true and
        // 0 gives false before any string check, and "yes" becomes "YES" and gives true.
        value.booleanOrNull?.let { return it }
        value.intOrNull?.let { return it != 0 }
        return when (value.contentOrNull?.uppercase()) {
            "Y", "ON", "YES", "TRUE" -> true
            // A value with no string content gives null, so the caller's false default is used.
            // Any other string, such as "no", gives false.
            null -> null
            else -> false
        }
    }
}
