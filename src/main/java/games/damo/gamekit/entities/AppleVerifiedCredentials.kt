package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

/**
 * Apple-specific verified credentials entity.
 *
 * Inherits from `PlatformCredentials`.
 *
 * It includes the following properties:
 *   - `idToken`
 *   - `platformNickname`
 *
 * @see [PlatformCredentials]
 */
@Serializable
class AppleVerifiedCredentials(
    override var idToken: String,
    override var platformNickname: String
) : PlatformCredentials() {
    /**
     * The companion exists so that extension functions can be declared on
     * AppleVerifiedCredentials.Companion.
     */
    companion object;
}
