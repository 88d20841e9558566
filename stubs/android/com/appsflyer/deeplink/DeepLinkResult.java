// Stand-in for AppsFlyer's deeplink.DeepLinkResult (the AppsFlyer SDK is not served here): the outcome of a deep-link
// look-up as marsSdk reads it (status, and the link when found). Made by AppsFlyerLib.deliverDeepLink.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final Status status;
    private final DeepLink deepLink;

    public DeepLinkResult(Status status, DeepLink deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return status;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
