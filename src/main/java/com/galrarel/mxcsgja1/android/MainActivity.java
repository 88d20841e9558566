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
    static String _deep_link;
    // Calls the no-argument SDK method named by the message on the main thread.
    private static Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                try {
                    MainActivity.get_marsSdk().getClass().getMethod(message.obj.toString()).invoke(MainActivity.get_marsSdk());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                } catch (InvocationTargetException e3) {
                    e3.printStackTrace();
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
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 4) {
            Event.Send(SdkBase.sdk_app_exit_event, "1");
        }
        return false;
    }

    void getDeepLink(String str) {
        Intent intent = getIntent();
        Uri data = intent.getData();
        // each launch intent's link once: not again at the next resume (after a screen over this one closes)
        if (data != null && !intent.getBooleanExtra("sdk_deep_link_reported", false)) {
            intent.putExtra("sdk_deep_link_reported", true);
            _deep_link = String.format("{\"plat\":%d,\"code\":%d,\"msg\":%s}", 0, 0, String.format("{\"action\":%s,\"host\":%s,\"scheme\":%s,\"op\":%s,\"info\":%s}", new Object[]{Event.Quote(intent.getAction()), Event.Quote(data.getHost()), Event.Quote(data.getScheme()), Event.Quote(data.getPath()), Event.Quote(data.getUserInfo())}));
            Event.Send("sdk_deep_link_event", null);
        }
    }

    public static String SdkPay(long j, String str, String str2) {
        get_marsSdk().SdkPay(str, str2);
        return null;
    }

    public static String SdkSendData(String str) {
        get_marsSdk().SdkSendData(str);
        return null;
    }

    public static String SetGameRole(String str) {
        get_marsSdk().SetGameRole(str);
        return null;
    }

    public static String ChangeLanguage(String str) {
        get_marsSdk().ChangeLanguage(str);
        return null;
    }

    public static String FetchProductCatalog(String str) {
        get_marsSdk().FetchProductCatalog(str);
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

    public static String ConnectPlatform(long j) {
        get_marsSdk().ConnectPlatform((int) j);
        return null;
    }

    public static String FetchFriends(long j) {
        get_marsSdk().FetchFriends((int) j);
        return null;
    }

    public static String Share(long j, long j2, String str) {
        get_marsSdk().Share((int) j, j2, str);
        return null;
    }

    public static String Report(long j, String str, String str2) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (String str3 : str2.split(",")) {
            String[] split = str3.split(":");
            if (split.length == 2) {
                hashMap.put(split[0], split[1]);
            }
        }
        get_marsSdk().report((int) j, str, hashMap);
        return null;
    }

    public static String ShowSurvey(String str) {
        get_marsSdk().ShowSurvey(str);
        return null;
    }

    public static String ShowSurveyList() {
        return Integer.valueOf(get_marsSdk().ShowSurveyList()).toString();
    }

    public static String ShowCustomerUnreadQuantity() {
        return Integer.valueOf(get_marsSdk().ShowCustomerUnreadQuantity()).toString();
    }

    public static String GetSdkModel() {
        return get_marsSdk().Model();
    }

    public static String SetSdkModel(String str) {
        get_marsSdk().CacheModel(str);
        return null;
    }

    public static String GetDeepLinkInfo() {
        String GetDeepLinkInfo = get_marsSdk().GetDeepLinkInfo();
        if (GetDeepLinkInfo == null) {
            GetDeepLinkInfo = _deep_link;
        }
        _deep_link = null;
        return GetDeepLinkInfo;
    }

    public static String ShowRewardedAd(String str, String str2, String str3) {
        get_marsSdk().ShowRewardedAd(str, str2, str3);
        return null;
    }

    private static marsSdk get_marsSdk() {
        if (_marsSdk != GetSDK(1L)) {
            _marsSdk = (marsSdk) GetSDK(1L);
        }
        return _marsSdk;
    }
}
