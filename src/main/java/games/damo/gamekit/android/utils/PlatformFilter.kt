/*
 * Decides whether a login or connect platform may be offered, using the allow flags in the remote
 * game config. The two overloads apply the same rules, one to each platform enum.
 */
package games.damo.gamekit.android.utils

import games.damo.gamekit.entities.ConnectPlatform
import games.damo.gamekit.entities.RevealedPlatform

class PlatformFilter {
    companion object {
        fun filter(platform: RevealedPlatform): Boolean {
            val config = GameKitBridge.baseGameKit.remoteGameConfig

            // These are rejected before the config is read, so these and unlisted platforms work
            // even with no config loaded. The six listed platforms need a non-null
            // remoteGameConfig or the force-unwrap throws.
            if (platform == RevealedPlatform.DEVICE || platform == RevealedPlatform.APPLE) return false
            if (platform == RevealedPlatform.FACEBOOK && config!!.facebookAllowed) return true
            if (platform == RevealedPlatform.EMAIL && config!!.emailAllowed) return true
            if (platform == RevealedPlatform.GOOGLE && config!!.googleAllowed) return true
            // PHONE is gated by the mobileAllowed flag.
            if (platform == RevealedPlatform.PHONE && config!!.mobileAllowed) return true
            if (platform == RevealedPlatform.LINE && config!!.lineAllowed) return true
            if (platform == RevealedPlatform.VK && config!!.vkAllowed) return true

            return false
        }

        fun filter(platform: ConnectPlatform): Boolean {
            val config = GameKitBridge.baseGameKit.remoteGameConfig

            // ALL is rejected here as DEVICE is in the other overload; PHONE again maps to
            // mobileAllowed.
            if (platform == ConnectPlatform.ALL || platform == ConnectPlatform.APPLE) return false
            if (platform == ConnectPlatform.FACEBOOK && config!!.facebookAllowed) return true
            if (platform == ConnectPlatform.EMAIL && config!!.emailAllowed) return true
            if (platform == ConnectPlatform.GOOGLE && config!!.googleAllowed) return true
            if (platform == ConnectPlatform.PHONE && config!!.mobileAllowed) return true
            if (platform == ConnectPlatform.LINE && config!!.lineAllowed) return true
            if (platform == ConnectPlatform.VK && config!!.vkAllowed) return true

            return false
        }
    }
}
