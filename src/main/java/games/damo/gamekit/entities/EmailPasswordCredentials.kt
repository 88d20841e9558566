/*
 * Serializable, mutable credentials pairing an email with a password, overriding
 * PlatformCredentials members.
 */
package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

@Serializable
class EmailPasswordCredentials(
    override var email: String,
    override var password: String,
) : PlatformCredentials()
