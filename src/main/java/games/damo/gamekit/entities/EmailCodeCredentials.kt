/*
 * Serializable, mutable credentials pairing an email with a verification code, overriding
 * PlatformCredentials members.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class EmailCodeCredentials(
    override var email: String,
    override var verificationCode: String,
) : PlatformCredentials()
