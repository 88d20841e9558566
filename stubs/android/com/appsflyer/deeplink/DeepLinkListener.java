// Stand-in for AppsFlyer's deeplink.DeepLinkListener (the AppsFlyer SDK is not served here): what marsSdk subscribes
// with AppsFlyerLib.subscribeForDeepLink.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
