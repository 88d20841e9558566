/*
 * Serializable credentials carrying a refresh token and a preserved login platform string.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class RefreshTokenVerifiedCredentials(
    override var token: String,
    override var preservedLoginPlatform: String
) : PlatformCredentials()
