// Stand-in for AppsFlyer's AppsFlyerConversionListener (the AppsFlyer SDK is not served here): the attribution
// callbacks that GameKitBridgeInitAFConversionDataListenerClosure implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionMap);

    void onAttributionFailure(String errorMessage);
}
