/*
 * Receives each new push token from Firebase Cloud Messaging and forwards it both to the GameKit
 * subscription and to AppsFlyer's uninstall tracking.
 */
package games.damo.gamekit.android.service

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService

import games.damo.gamekit.BaseGameKit
import games.damo.gamekit.android.utils.GameKitBridge

class GameKitFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        GameKitBridge.baseGameKit.subscribe(deviceToken = token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(this, token)
    }
}
