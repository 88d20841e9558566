package games.damo.gamekit.entities

import kotlinx.serialization.Serializable

/** Login as the device: no fields, the device id travels in the client-info header. */
@Serializable
class DeviceVerifiedCredentials() : PlatformCredentials()
