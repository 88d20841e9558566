/*
 * Holds the six signed Game Center sign-in strings as a serializable PlatformCredentials subtype,
 * each overriding an inherited property.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
public class GameCenterVerifiedCredentials(
    override var token: String,
    override var publicKeyUrl: String,
    override var signature: String,
    override var salt: String,
    override var timestamp: String,
    override var platformNickname: String
) : PlatformCredentials()
