/*
 * Tracks the current activity and whether the app is in the foreground, using shared fields on
 * GameKitBridge. Start and stop keep a count of started activities and log sdk_restore and
 * sdk_enter_bg when that count crosses zero. The first start also records device data.
 */
package games.damo.gamekit.android.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import games.damo.gamekit.android.entity.PackageSettings
import games.damo.gamekit.logging.mdebug

/**
 * 运行activity资源管理
 */
class GameKitBridgeInitActivityLifecycleCallbacks internal constructor() : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // currentActivity 是 lateinit，未初始化时读取会抛出异常
        val currentActivityInitialized = try {
            GameKitBridge.currentActivity
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
        // Only the first created activity becomes current here, and the billing proxy activity is
        // never taken. Later changes come from onActivityResumed.
        if (!currentActivityInitialized) {
            val name = activity.localClassName
            if (!name.contains("com.android.billingclient.api.ProxyBillingActivity")) {
                GameKitBridge.currentActivity = activity
                mdebug("onActivityCreated " + activity.localClassName)
            }
        }
        val name = activity.localClassName
        if (name.contains("games.damo.gamekit.android.activity")) {
            GameKitBridge.activityList.add(activity)
        }
    }
    
    override fun onActivityStarted(activity: Activity) {
        // The zero check runs before the -1 reset, so the very first start goes from -1 to 0 to 1
        // without logging sdk_restore.
        if (GameKitBridge.foregroundCount == 0) {
            GameKitBridge.logEvent("sdk_restore", null, 1)
        }
        // A count of -1 triggers one-time setup. The screen is stored as width*height (for example
        // 1080*2400), then devices are logged and support is initialised.
        if (GameKitBridge.foregroundCount == -1) {
            GameKitBridge.foregroundCount = 0
            PackageSettings.put(
                "screen", DisplayUtil.getScreenWidth(activity).toString() + "*" +
                DisplayUtil.getScreenHeight(activity)
            )
            GameKitBridge.logDevices(activity)
            GameKitBridge.initSupport()
        }
        GameKitBridge.isEnterBack = false
        GameKitBridge.foregroundCount += 1
    }

    override fun onActivityResumed(activity: Activity) {
        val name = activity.localClassName
        if (!name.contains("com.android.billingclient.api.ProxyBillingActivity")) {
            GameKitBridge.currentActivity = activity
            mdebug("onActivityResumed " + activity.localClassName)
        }
    }
    
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        GameKitBridge.foregroundCount -= 1
        // Reaching 0 means no started activity remains, so the app stays marked as in the
        // background until the next start.
        if (GameKitBridge.foregroundCount == 0) {
            GameKitBridge.logEvent("sdk_enter_bg", null, 1)
            GameKitBridge.isEnterBack = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
