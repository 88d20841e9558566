/*
 * Serializable credentials subtype holding a mutable access token and platform nickname, both
 * overriding base-class properties.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class AccessTokenVerifiedCredentials(
    override var token: String,
    override var platformNickname: String
) : PlatformCredentials()
