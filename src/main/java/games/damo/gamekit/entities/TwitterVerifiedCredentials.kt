package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

/**
 * Twitter platform credentials
 */
@Serializable
class TwitterVerifiedCredentials(
    override var token: String,
    override var secret: String,
    override var platformNickname: String
) : PlatformCredentials()
