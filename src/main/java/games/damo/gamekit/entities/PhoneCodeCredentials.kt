/*
 * Holds a phone and verification code as serializable PlatformCredentials.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class PhoneCodeCredentials(
    override var phone: String,
    override var verificationCode: String
) : PlatformCredentials()
