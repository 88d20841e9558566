/*
 * Holds a phone and password as serializable PlatformCredentials.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class PhonePasswordCredentials(
    override var phone: String,
    override var password: String
) : PlatformCredentials()
