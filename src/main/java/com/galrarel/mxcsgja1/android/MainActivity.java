/*
 * Game activity that exposes static bridge methods forwarding calls to the platform SDK object,
 * and that reports launch deep links. Each bridge method fetches the SDK through get_marsSdk,
 * which reads GetSDK(1L) from the base class, and most of them return null. Deep links found on
 * create or resume are formatted into _deep_link and announced with an event. GetDeepLinkInfo
 * later hands that text back once and then clears it.
 */
package com.galrarel.mxcsgja1.android;

import abc.game.sdk.SdkBase;
import abc.game.unity.Event;
import abc.game.unity.GameActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.galrarel.game.sdk.marsSdk;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MainActivity extends GameActivity {
    private static marsSdk _marsSdk = null;
    /**
     * Pending deep-link JSON, set by getDeepLink and cleared by GetDeepLinkInfo.
     */
    static String _deep_link;
    // Calls the no-argument SDK method named by the message on the main thread.
    private static Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // ShowFloatingEntry never sets what, so its messages carry the default 0 and pass this
            // check; the message object holds the method name.
            if (message.what == 0) {
                try {
                    MainActivity.get_marsSdk().getClass().getMethod(message.obj.toString()).invoke(MainActivity.get_marsSdk());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getDeepLink("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDeepLink("onResume");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Event.Send(SdkBase.sdk_app_exit_event, "1");
        }
        // Returning false leaves the key unhandled here, so after the exit event is sent the back
        // press still goes on to other handling.
        return false;
    }

    void getDeepLink(String from) {
        Intent intent = getIntent();
        Uri data = intent.getData();
        // each launch intent's link once: not again at the next resume (after a screen over this one closes)
        if (data != null && !intent.getBooleanExtra("sdk_deep_link_reported", false)) {
            intent.putExtra("sdk_deep_link_reported", true);
            // For example, a link with a scheme, host and path yields plat 0, code 0 and a msg
            // object holding action, host, scheme, op (the path) and info (the user info), each
            // value passed through Event.Quote.
            _deep_link = String.format("{\"plat\":%d,\"code\":%d,\"msg\":%s}", 0, 0, String.format("{\"action\":%s,\"host\":%s,\"scheme\":%s,\"op\":%s,\"info\":%s}", Event.Quote(intent.getAction()), Event.Quote(data.getHost()), Event.Quote(data.getScheme()), Event.Quote(data.getPath()), Event.Quote(data.getUserInfo())));
            // The event carries no payload; the link text waits in _deep_link.
            Event.Send("sdk_deep_link_event", null);
        }
    }

    public static String SdkPay(long sdkid, String goodsName, String cpOrderID) {
        get_marsSdk().SdkPay(goodsName, cpOrderID);
        return null;
    }

    public static String SdkSendData(String jsonStr) {
        get_marsSdk().SdkSendData(jsonStr);
        return null;
    }

    public static String SetGameRole(String jsonStr) {
        get_marsSdk().SetGameRole(jsonStr);
        return null;
    }

    public static String ChangeLanguage(String language) {
        get_marsSdk().ChangeLanguage(language);
        return null;
    }

    public static String FetchProductCatalog(String jsonStr) {
        get_marsSdk().FetchProductCatalog(jsonStr);
        return null;
    }

    public static String GetChannelInfo() {
        return get_marsSdk().GetChannelInfo();
    }

    public static String GetPlayer() {
        return get_marsSdk().GetPlayer();
    }

    public static String GetIDFA() {
        return get_marsSdk().GetIDFA();
    }

    public static String ShowFloatingEntry() {
        Message message = new Message();
        message.obj = "ShowFloatingEntry";
        // Posting to the handler instead of calling directly defers the call to the handler's
        // thread.
        _handler.sendMessage(message);
        return null;
    }

    public static String HideFloatingEntry() {
        get_marsSdk().HideFloatingEntry();
        return null;
    }

    public static String ShowPlayerCenter() {
        get_marsSdk().ShowPlayerCenter();
        return null;
    }

    public static String ShowCustomerService() {
        get_marsSdk().ShowCustomerService();
        return null;
    }

    public static String ShowFeedback() {
        get_marsSdk().ShowFeedback();
        return null;
    }

    public static String Connect() {
        get_marsSdk().Connect();
        return null;
    }

    public static String ConnectPlatform(long platform) {
        // Narrowing to int keeps only the low 32 bits of the platform code.
        get_marsSdk().ConnectPlatform((int) platform);
        return null;
    }

    public static String FetchFriends(long platform) {
        get_marsSdk().FetchFriends((int) platform);
        return null;
    }

    public static String Share(long platform, long type, String content) {
        get_marsSdk().Share((int) platform, type, content);
        return null;
    }

    public static String Report(long platform, String eventType, String params) {
        HashMap<String, Object> args = new HashMap<>();
        // For example, "level:5,coins:100" gives {level=5, coins=100}. A piece with no colon or
        // more than one, such as "a:b:c", is dropped, and an empty params string yields one empty
        // piece that is dropped too; values stay strings.
        for (String pair : params.split(",")) {
            String[] keyValue = pair.split(":");
            if (keyValue.length == 2) {
                args.put(keyValue[0], keyValue[1]);
            }
        }
        get_marsSdk().report((int) platform, eventType, args);
        return null;
    }

    public static String ShowSurvey(String surveyId) {
        get_marsSdk().ShowSurvey(surveyId);
        return null;
    }

    public static String ShowSurveyList() {
        // The SDK's integer result is returned as its decimal text; for example, 3 becomes "3".
        return Integer.valueOf(get_marsSdk().ShowSurveyList()).toString();
    }

    public static String ShowCustomerUnreadQuantity() {
        return Integer.valueOf(get_marsSdk().ShowCustomerUnreadQuantity()).toString();
    }

    public static String GetSdkModel() {
        return get_marsSdk().Model();
    }

    public static String SetSdkModel(String model) {
        get_marsSdk().CacheModel(model);
        return null;
    }

    public static String GetDeepLinkInfo() {
        String deepLink = get_marsSdk().GetDeepLinkInfo();
        // The SDK's own link info wins; the link stored here is used only when the SDK returns
        // null.
        if (deepLink == null) {
            deepLink = _deep_link;
        }
        // Cleared in both cases, so the stored link is handed out at most once.
        _deep_link = null;
        return deepLink;
    }

    public static String ShowRewardedAd(String uuid, String unitId, String liveType) {
        get_marsSdk().ShowRewardedAd(uuid, unitId, liveType);
        return null;
    }

    private static marsSdk get_marsSdk() {
        // Refetched whenever GetSDK(1L) returns a different object, so a replaced SDK instance is
        // picked up; the result is cast to marsSdk.
        if (_marsSdk != GetSDK(1L)) {
            _marsSdk = (marsSdk) GetSDK(1L);
        }
        return _marsSdk;
    }
}
