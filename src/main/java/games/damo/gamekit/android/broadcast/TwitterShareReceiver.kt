/*
 * Turns Twitter tweet-composer broadcasts into game kit share results. onReceive reads the intent
 * action and handles three composer actions. For each one it notifies
 * GameKitBridge.backgroundEvents.shareFinished with a Twitter ShareFinishedEvent, which reaches
 * listeners such as those added through BackgroundEventsProxy. A null intent, a null action or any
 * other action does nothing.
 */
package games.damo.gamekit.android.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.entities.SocialPlatform
import games.damo.gamekit.events.BackgroundEvent
import games.damo.gamekit.events.EventHub
import games.damo.gamekit.events.ShareFinishedEvent

class TwitterShareReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.action?.let {
            when(it) {
                "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" -> {
                    // A cancelled compose reports false, the same flag as an upload failure, so
                    // listeners cannot tell the two apart.
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, false))
                }
                "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" -> {
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, true))
                }
                "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" -> {
                    GameKitBridge.backgroundEvents.shareFinished.notify(ShareFinishedEvent(SocialPlatform.TWITTER, false))
                }
            }
        }
    }
}
