/*
 * Runs once initialisation completes. It may stop AppsFlyer, notifies the life monitor, and
 * returns a job that preloads the game background image on the main dispatcher. The Rejectable and
 * Unit arguments are unused.
 */
package games.damo.gamekit.android.utils

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import games.damo.gamekit.utils.Rejectable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class GameKitBridgeInitOnCompleted(private val application: Application) :
    (Rejectable, Unit) -> Job {
        override fun invoke(rejectable: Rejectable, value: Unit): Job {
			// remoteGameConfig must already be set, or the double-bang throws.
			GameKitBridge.baseGameKit.remoteGameConfig!!.run {
                if(!appsFlyerAllowed) {
                    AppsFlyerLib.getInstance().stop(true, application)
                }
            }
			GameKitBridge.gamekitLifeMonitor.onGameKitInitCompleted(application)
	        return GlobalScope.launch(Dispatchers.Main) {
	            // 预加载游戏背景图片
	            Glide.with(application).load(GameKitBridge.remoteConfig.gameStyleBackgroundURL).preload()
	        }
	    }
	}
