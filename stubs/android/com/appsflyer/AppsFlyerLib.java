// Stand-in for AppsFlyer's AppsFlyerLib (the AppsFlyer SDK is not served here and there is no AppsFlyer service): the
// calls the SDK and marsSdk make. Events logged (and the uninstall token) are printed and kept in `events`, in order,
// for the run and the tests; stop(true) drops later events. With no attribution service, start() answers the
// conversion listener with a failure. A deep link is fed in by the run or a test: deliverDeepLink.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final List<String> events = new ArrayList<>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean stopped;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static void keep(String line) {
        synchronized (events) {
            events.add(line);
        }
        System.out.println("[AppsFlyer] " + line);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        System.out.println("[AppsFlyer] init with key " + devKey);
    }

    public void start(Context context) {
        stopped = false;
        System.out.println("[AppsFlyer] start");
        if (conversionListener != null) conversionListener.onConversionDataFail("no AppsFlyer service here");
    }

    public void stop(boolean stop, Context context) {
        stopped = stop;
        System.out.println("[AppsFlyer] stop " + stop);
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        if (stopped) System.out.println("[AppsFlyer] stopped, event dropped: " + name);
        else keep("event " + name + " " + values);
    }

    public void updateServerUninstallToken(Context context, String token) {
        keep("uninstall token " + token);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /** For the run and the tests: AppsFlyer's answer to a deep-link look-up. status FOUND, NOT_FOUND or ERROR; link (for
     *  FOUND) a JSON object keyed by DeepLink's getter names: deepLinkValue, matchType, ..., afSub5, isDeferred. */
    public static void deliverDeepLink(String status, String link) throws JSONException {
        DeepLinkResult.Status s = DeepLinkResult.Status.valueOf(status);
        DeepLink deepLink = s == DeepLinkResult.Status.FOUND
                ? new DeepLink(new JSONObject(link == null || link.isEmpty() ? "{}" : link)) : null;
        DeepLinkListener listener = instance.deepLinkListener;
        System.out.println("[AppsFlyer] deep link " + s + " " + deepLink + (listener == null ? " (nobody subscribed)" : ""));
        if (listener != null) listener.onDeepLinking(new DeepLinkResult(s, deepLink));
    }
}
