/*
 * Builds the sign-in options the app offers by taking a fixed, ordered list of candidates and
 * keeping only those enabled by the remote game config and the current running platform. The three
 * public getters all read that same filtered list. One returns it whole. One drops DEVICE to give
 * the login choices. One also drops EMAIL and PHONE, leaving only external account providers. The
 * filtered list keeps the candidate order.
 */
package games.damo.gamekit.utils

import games.damo.gamekit.entities.RevealedPlatform
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.RunningPlatform
import games.damo.gamekit.mp.getPlatform

object PlatformUtil {

    fun getAllPlatforms(): Array<RevealedPlatform> {
        return getSupportRevealedPlatforms()
    }

    /**
     * Example: if support passes DEVICE, EMAIL and GOOGLE, only GOOGLE is returned.
     */
    fun getThirdPartyPlatforms(): Array<RevealedPlatform> {
        val all: Array<RevealedPlatform> = getSupportRevealedPlatforms()
        val thirdParty: MutableList<RevealedPlatform> = ArrayList()
        for (revealedPlatform: RevealedPlatform in all) {
            when (revealedPlatform) {
                RevealedPlatform.EMAIL -> {}
                RevealedPlatform.PHONE -> {}
                RevealedPlatform.DEVICE -> {}
                else -> thirdParty.add(revealedPlatform)
            }
        }
        return thirdParty.toTypedArray()
    }

    fun getLoginPlatforms(): Array<RevealedPlatform> {
        val all: Array<RevealedPlatform> = getSupportRevealedPlatforms()
        val login: MutableList<RevealedPlatform> = ArrayList()
        for (revealedPlatform: RevealedPlatform in all) {
            when (revealedPlatform) {
                RevealedPlatform.DEVICE -> {}
                else -> login.add(revealedPlatform)
            }
        }
        return login.toTypedArray()
    }

    private fun getSupportRevealedPlatforms(): Array<RevealedPlatform> {
        // This order is the order callers receive.
        val platforms = arrayListOf(
            RevealedPlatform.DEVICE,
            RevealedPlatform.EMAIL,
            RevealedPlatform.PHONE,
            RevealedPlatform.APPLE,
            RevealedPlatform.GAME_CENTER,
            RevealedPlatform.FACEBOOK,
            RevealedPlatform.GOOGLE,
            RevealedPlatform.VK,
            RevealedPlatform.LINE
        )
        return platforms.filter { support(it) }.toTypedArray()
    }

    private fun support(platform: RevealedPlatform): Boolean {
        return when (platform) {
            RevealedPlatform.DEVICE -> true
            // The !! means a null remoteGameConfig throws a NullPointerException here instead of
            // returning false, so the config must be loaded before any getter runs.
            RevealedPlatform.EMAIL -> Globals.remoteGameConfig?.emailAllowed!!
            RevealedPlatform.PHONE -> Globals.remoteGameConfig?.mobileAllowed!!
            RevealedPlatform.APPLE -> appleCanAuth()
            // GAME_CENTER is offered only off the JVM platform, and GOOGLE only on it, so the two
            // never appear together.
            RevealedPlatform.GAME_CENTER -> getPlatform() != RunningPlatform.JVM && Globals.remoteGameConfig?.gamecenterAllowed!!
            RevealedPlatform.GOOGLE -> getPlatform() == RunningPlatform.JVM && Globals.remoteGameConfig?.googleAllowed!!
            RevealedPlatform.FACEBOOK -> Globals.remoteGameConfig?.facebookAllowed!!
            RevealedPlatform.LINE -> Globals.remoteGameConfig?.lineAllowed!!
            RevealedPlatform.VK -> Globals.remoteGameConfig?.vkAllowed!!
            RevealedPlatform.TWITTER -> Globals.remoteGameConfig?.twitterAllowed!!
            else -> false
        }
    }

    private fun appleCanAuth(): Boolean {
        // Only the major component is used. For example, "13.4" splits to ["13", "4"], giving 13,
        // which passes the >= 13 check.
        val version: List<String> = Globals.packageSetting["osVersion"].split(".")

        if (getPlatform() == RunningPlatform.JVM) return false
        return Globals.remoteGameConfig?.appleAllowed!! && version.first().toInt() >= 13
    }
}
