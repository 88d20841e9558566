/*
 * Filters the requested share contents down to the platforms the remote config currently enables,
 * then hands the survivors to GameKitShareActivity and relays its outcome through a new Promise.
 * Success logs an af_share event before resolving with Unit, and failure forwards the activity's
 * error unchanged. No activity is started when nothing survives the filter.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import games.damo.gamekit.android.activity.GameKitShareActivity
import games.damo.gamekit.entities.ShareContent
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

object ShareKit {

    fun share(
        activity: Activity,
        shareContents: Array<ShareContent>,
    ): PromiseInterface<Unit> {
        // Grown with plus for each accepted item, so caller order and duplicates are kept: two
        // FACEBOOK entries both survive when isShareToFacebook is true.
        var tempShareContents = arrayOf<ShareContent>()

        shareContents.forEach {
            when (it.platform) {
                SocialPlatform.FACEBOOK -> {
                    if (GameKitBridge.remoteConfig.isShareToFacebook) {
                        tempShareContents = tempShareContents.plus(it)
                    }
                }
                SocialPlatform.VK -> {
                    if (GameKitBridge.remoteConfig.isShareToVK) {
                        tempShareContents = tempShareContents.plus(it)
                    }
                }
                SocialPlatform.TWITTER -> {
                    if (GameKitBridge.remoteConfig.isShareToTwitter) {
                        tempShareContents = tempShareContents.plus(it)
                    }
                }
                SocialPlatform.INSTAGRAM -> {
                    if (GameKitBridge.remoteConfig.isShareToInstagram) {
                        tempShareContents = tempShareContents.plus(it)
                    }
                }
                // LINE entries and any other platform are dropped here whatever the config says.
                SocialPlatform.LINE -> { }
                else -> { }
            }
        }

        // For example, [LINE, TWITTER] with isShareToTwitter false ends up empty and is rejected
        // here.
        if (tempShareContents.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Unsupported platform"))
        }

        if (tempShareContents.size == 1 && tempShareContents[0].platform == SocialPlatform.LINE) {
            return Promise.rejectedPromise(Throwable("Unsupported platform"))
        }

        // A separate promise lets the success path log the event before callers see the
        // resolution.
        val promise = Promise<Unit>()

        val sharePromise = GameKitShareActivity.startSelf(activity, tempShareContents)
        sharePromise.then { value ->
            println("shareText  $value success")
            GameKitBridge.logEvent("af_share", null, 8)
            promise.resolve(Unit)
        }
        sharePromise.otherwise { error ->
            println("shareText  $error fail")
            promise.reject(error)
        }

        return promise
    }
}
