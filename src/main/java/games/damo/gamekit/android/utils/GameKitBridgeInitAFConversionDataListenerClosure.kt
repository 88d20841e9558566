/*
 * Receives AppsFlyer attribution callbacks. Install conversion data is copied into PackageSettings
 * and then reported through the tracking kit. App-open attribution is forwarded as an event to
 * background listeners.
 */
package games.damo.gamekit.android.utils

import com.appsflyer.AppsFlyerConversionListener
import games.damo.gamekit.android.DamoGameKit
import games.damo.gamekit.android.entity.PackageSettings
import games.damo.gamekit.events.AppsflyerAttributionEvent

class GameKitBridgeInitAFConversionDataListenerClosure internal constructor() : AppsFlyerConversionListener {
	override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // Null or empty data stores nothing and skips logChannel.
        if (conversionData == null || conversionData.isEmpty()) return
	    // A missing key stores null, while a value that is not a string makes the cast throw.
	    PackageSettings.put("adgroup", conversionData["adgroup"] as String?)
	    PackageSettings.put("media_source", conversionData["media_source"] as String?)
	    PackageSettings.put("adset", conversionData["adset"] as String?)
	    PackageSettings.put("campaign", conversionData["campaign"] as String?)
	    PackageSettings.put("af_status", conversionData["af_status"] as String?)
	    GameKitBridge.trackingKit.logChannel()
	}
	
	/**
	 * Failures are ignored, so PackageSettings keeps whatever values it already had.
	 */
	override fun onConversionDataFail(errorMessage: String?) {
	}
	
	override fun onAppOpenAttribution(attributionMap: MutableMap<String, String>?) {
	    DamoGameKit.backgroundEvents.appsflyerAttribution.notify(AppsflyerAttributionEvent(attributionMap))
	}
	
	override fun onAttributionFailure(errorMessage: String?) {
	}
}
