/*
 * Bridges the game's SDK layer (SdkBase) to the Damo game kit and AppsFlyer: lifecycle hooks
 * register kit listeners and a deep-link subscriber, and the game calls the public methods for
 * login, account switch, purchase, tracking, social and UI features. Kit calls are asynchronous,
 * and their results come back to the game as named events through Event.Send, usually with a
 * hand-built JSON string as payload. onInit must succeed (setting _state to 0) before SdkLogin
 * does anything. The last deep link result is kept in _deep_link until GetDeepLinkInfo reads and
 * clears it. Progress points go to an HTTP report endpoint when _reportApi is set.
 */
package com.galrarel.game.sdk;

import abc.core.util.HttpRequest;
import abc.game.sdk.SdkBase;
import abc.game.unity.DeviceManager;
import abc.game.unity.Event;
import abc.game.unity.GameActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import games.damo.gamekit.android.DamoGameKitJava;
import games.damo.gamekit.android.converjava.DamoCallback;
import games.damo.gamekit.android.converjava.Listener;
import games.damo.gamekit.android.utils.CallbackManager;
import games.damo.gamekit.android.utils.RewardedAdCallback;
import games.damo.gamekit.entities.ConnectPlatform;
import games.damo.gamekit.entities.Friend;
import games.damo.gamekit.entities.GameRole;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.entities.RevealedPlatform;
import games.damo.gamekit.entities.SdkChannelInfo;
import games.damo.gamekit.entities.ShareContent;
import games.damo.gamekit.entities.SocialPlatform;
import games.damo.gamekit.entities.StoreProductInfo;
import games.damo.gamekit.events.PlayerConnectedEvent;
import games.damo.gamekit.events.PlayerSwitchedEvent;
import games.damo.gamekit.events.ShareFinishedEvent;
import games.damo.gamekit.globals.Language;
import games.damo.gamekit.payment.entities.PurchaseResult;
import games.damo.gamekit.payment.entities.PurchaseStatus;
import games.damo.gamekit.tracking.TrackingKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class marsSdk extends SdkBase {


    /**
     * Log tag used by the login callbacks and SdkSendData.
     */
    public String TAG = "marsSdk";

    @Override
    protected void onCreate() {

        // Runs when the kit reports a connected player; the toast is posted through runOnUiThread
        // because the callback may arrive off the UI thread.
        DamoGameKitJava.getBackgroundEvents().addPlayerConnectedListener(
                new Listener<PlayerConnectedEvent>() {
                    @Override
                    public void onCallback(PlayerConnectedEvent event) {
                        _mainActivity.runOnUiThread(() -> Toast.makeText(_mainActivity, event.getPlayer().getUuid(), Toast.LENGTH_LONG).show());
                    }
                }
        );

        // Both ids are read on the callback thread and captured by the UI-thread toast, which
        // shows the new id above the old one.
        DamoGameKitJava.getBackgroundEvents().addPlayerSwitchedListener(new Listener<PlayerSwitchedEvent>() {
            @Override
            public void onCallback(PlayerSwitchedEvent event) {

                String newPlayerId = event.getNewPlayer().getPlayerId();
                String oldPlayerId = event.getOldPlayer().getPlayerId();


                _mainActivity.runOnUiThread(() -> Toast.makeText(_mainActivity, newPlayerId + "\n" + oldPlayerId, Toast.LENGTH_LONG).show());
            }
        });

        DamoGameKitJava.getBackgroundEvents().addShareResultListener(
                new Listener<ShareFinishedEvent>() {
                    @Override
                    public void onCallback(ShareFinishedEvent event) {
                        // 分享回调通知
                    }
                }
        );

        // A player already held by the kit when the activity is created counts as logged in, so
        // the floating entry appears without a new SdkLogin call.
        if (DamoGameKitJava.getCurrentPlayer() != null) {
            onLoginSuccess();
        }

        // Turns each AppsFlyer deep-link result into a JSON text stored in _deep_link; the event
        // sent afterwards carries no payload, so the game must fetch the text with
        // GetDeepLinkInfo.
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult result) {
                int plat = MPBPlatformDef.AppsFlyer.get_code();
                int code;
                String data = null;

                // Status codes: NOT_FOUND gives 101, ERROR gives 102, any other unlisted status
                // gives 103, and FOUND gives 1 (deferred) or 2 (direct); only FOUND fills data.
                switch (result.getStatus()){
                    case NOT_FOUND:
                        code = 101;
                        break;
                    case FOUND:
                        DeepLink deepLink = result.getDeepLink();
                        // a found link without a value is ignored
                        if (deepLink.getDeepLinkValue() == null) {
                            // Returning here leaves any earlier _deep_link untouched and sends no
                            // event.
                            return;
                        }

                        // 1 = deferred, 2 = direct
                        boolean isDeferred = deepLink.isDeferred();
                        if( isDeferred == true ) {
                            code = 1;
                        }else{
                            code = 2;
                        }

                        String deep_link_value = deepLink.getDeepLinkValue();
                        String match_type = deepLink.getMatchType();
                        String click_http_referrer = deepLink.getClickHttpReferrer();
                        String media_source = deepLink.getMediaSource();
                        String campaign = deepLink.getCampaign();
                        String campaign_id = deepLink.getCampaignId();
                        String af_sub1 = deepLink.getAfSub1();
                        String af_sub2 = deepLink.getAfSub2();
                        String af_sub3 = deepLink.getAfSub3();
                        String af_sub4= deepLink.getAfSub4();
                        String af_sub5 = deepLink.getAfSub5();

                        // Each field goes through Event.Quote before being placed after its key,
                        // so the result is one JSON object of eleven string-valued fields.
                        data = String.format("{" +
                                        "\"deeplinkValue\":%s," +
                                        "\"matchType\":%s," +
                                        "\"clickHTTPReferrer\":%s," +
                                        "\"mediaSource\":%s," +
                                        "\"campaign\":%s," +
                                        "\"campaignId\":%s," +
                                        "\"afSub1\":%s," +
                                        "\"afSub2\":%s," +
                                        "\"afSub3\":%s," +
                                        "\"afSub4\":%s," +
                                        "\"afSub5\":%s" +
                                        "}"
                                , Event.Quote(deep_link_value)
                                , Event.Quote(match_type)
                                , Event.Quote(click_http_referrer)
                                , Event.Quote(media_source)
                                , Event.Quote(campaign)
                                , Event.Quote(campaign_id)
                                , Event.Quote(af_sub1)
                                , Event.Quote(af_sub2)
                                , Event.Quote(af_sub3)
                                , Event.Quote(af_sub4)
                                , Event.Quote(af_sub5));
                        break;
                    case ERROR:
                        code = 102;
                        break;
                    default:
                        code = 103;
                        break;
                }

                // When data is still null, %s prints null, so a NOT_FOUND result becomes
                // {"plat":P,"code":101,"msg":null} where P is the AppsFlyer platform code; for
                // FOUND the msg value is the nested object built above.
                _deep_link = String.format("{" +
                                "\"plat\":%d," +
                                "\"code\":%d," +
                                "\"msg\":%s" +
                                "}"
                        ,plat, code, data );
                Event.Send("sdk_deep_link_event", null);
            }
        });

    }
    /**
     * Checks that the package manager can resolve this app's own package; success moves _state to
     * 0 and reports the first loading step, failure sets _state to 2 and sends the init-fail event
     * with the exception text.
     */
    @Override
    protected void onInit() {
        _error = null;

        try {
            Context context_ = _mainActivity.getApplicationContext();
            String pkgName_ = context_.getPackageName();

            context_.getPackageManager().getApplicationInfo(pkgName_, PackageManager.GET_META_DATA);
            _state = 0;
            // Reports only step 1, which SendPointStep sends as landingId "1" with
            // LOADING_STEPS[0].
            SendPointStep(1,1,null,null);
        }catch (PackageManager.NameNotFoundException e){
            _state = 2;
            _error = e.toString();
            Event.Send(sdk_init_fail_event,_error);
        }
    }

    @Override
    protected void onOpen() {

    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also handed to the kit's callback manager after the base class sees
        // them.
        CallbackManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //region 登陆 登出

    @Override
    public String GetAppId() {
        return null;
    }

    /**
     * Shared by the login callback and by onCreate, so both paths update the role and show the
     * floating entry in the same way.
     */
    private void onLoginSuccess() {
        // 获取GameRole
        updateGameRole();
        //显示浮窗
        DamoGameKitJava.showFloatingEntry(_mainActivity);
    }

    // 登陆
    @Override
    public void SdkLogin() {

        // The do/while(false) lets break act as an early exit: nothing is started unless onInit
        // has set _state to 0.
        do {

            if( this._state != 0){
                break;
            }

            DamoGameKitJava.login(_mainActivity, new DamoCallback<Player>() {
                @Override
                public void onSuccess(Player player) {

                    Log.d(TAG, "login success " + player.getPlayerId());

                    // The player JSON is built before onLoginSuccess runs, and the success event
                    // is sent only after the floating entry has been requested.
                    String ret = getPlayerJson(player);
                    onLoginSuccess();

                    Event.Send(SdkBase.sdk_login_success_event, ret);
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.d(TAG, "login onFail " + e.getMessage());
                    // The failure event carries only the exception message, which may be null.
                    Event.Send(SdkBase.sdk_login_fail_event, e.getMessage());
                }

                @Override
                public void eventually() {
                }

            });

        } while (false);

    }

    // 注销
    @Override
    public void SdkLogout() {
        // not support
    }

    @Override
    public void SdkExit() {

    }

    @Override
    public boolean SdkIsHasPlatform() {
        return false;
    }

    @Override
    public boolean SdkIsHasSwitchAccount() {
        return true;
    }

    //endregion

    // 切换账号
    @Override
    public void SdkSwitchAccount() {
        // Only a successful switch is reported, with the same player JSON shape as login; failures
        // send no event.
        DamoGameKitJava.switchAccount(new DamoCallback<Player>() {
            @Override
            public void onSuccess(Player player) {
                String ret = getPlayerJson(player);

                Event.Send(SdkBase.sdk_switch_success_event, ret);
            }

            @Override
            public void onFailure(Throwable e) {

            }

            @Override
            public void eventually() {

            }
        });
    }


    /**
     * 进入平台
     */
    @Override
    public void SdkEnterPlatform() {

    }

    /**
     * Expects JSON with price, num, productName, customInfo and severId; a missing or mistyped key
     * throws JSONException, which is logged, and no purchase starts.
     */
    @Override
    public void SdkPay( String jsonStr ) {

        try {
            JSONObject object = new JSONObject(jsonStr);

            int price = object.getInt("price");
            long goodsNum = object.getLong("num");
            String goodsName = object.getString("productName");
            String cpOrderID = object.getString("customInfo");
            String serverId = object.getString("severId");

            // productName and customInfo become the product and order arguments of the
            // two-argument overload below.
            SdkPay(goodsName, cpOrderID);
        } catch (JSONException je) {
            Event.LOG(je);
        }

    }

    /**
     * Expects {"platform":int,"eventType":string,"args":[{...}]}; any parse error is logged and
     * ends the method through break, so nothing is reported.
     */
    public void SdkSendData(String jsonStr) {

        int platform = 0;
        String eventType = null;
        HashMap<String, Object> args = null;
        JSONArray jsonargs = null;

        do {
            try {
                JSONObject object = new JSONObject(jsonStr);

                platform = object.getInt("platform");
                eventType = object.getString("eventType");
                jsonargs = object.getJSONArray("args");

            } catch (JSONException je) {
                Event.LOG(je);
                je.printStackTrace();
                break;
            }
            // Only the first object in args is read; its keys are copied into a map, so args
            // [{"level":3}] reaches report as {level=3}.
            if (jsonargs != null && jsonargs.length() > 0) {
                try {
                    JSONObject jsonarg = jsonargs.getJSONObject(0);
                    Iterator<String> keys = jsonarg.keys();
                    args = new HashMap<>(jsonargs.length());
                    while (keys.hasNext()) {
                        String key = keys.next();
                        args.put(key, jsonarg.get(key));
                    }
                } catch (JSONException je) {
                    Event.LOG(je);
                    je.printStackTrace();
                    break;
                }
            } else {
                // An empty or absent args array sends the event with a null parameter map.
                args = null;
            }
            Log.d(TAG, String.format("eventType =%s  platform = %d", eventType, platform));
            // For example platform set to the Firebase code with eventType "lvl" calls report,
            // which logs "lvl" to the FIREBASE consumer.
            report(platform, eventType, args);
        } while (false);
    }

    /**
     * Sends one report per step from start to end, both 1-based and inclusive: (3,5) sends
     * landingIds "3","4","5" with LOADING_STEPS[2..4]. start must be at least 1 and end at most
     * the array length, or the index goes out of bounds.
     */
    public void SendPointStep(int start, int end, String server, String playerId) {

        for (int i = (start - 1); i < end; i++) {
            String landingId = String.valueOf(i + 1);
            SendPoint(landingId, LOADING_STEPS[i], server, playerId);
        }
    }

    /**
     * Builds a form POST to _reportApi with device, app and player fields and sends it; it does
     * nothing while _reportApi is null.
     */
    public void SendPoint(String landingId, String reason, String server, String playerId) {
        do{
            if( _reportApi == null ){
                break;
            }

            HttpRequest req = HttpRequest.Post(this._reportApi);

            req.AddField("ip", GameActivity.GetLocalIpAddress());
            String mac = GameActivity.GetMac();
            // An empty MAC or IMEI is replaced by a fixed placeholder text so the field is always
            // present.
            mac = TextUtils.isEmpty(mac) ? "MAC地址未授权" : mac;
            req.AddField("mac", mac);
            String imei = GameActivity.GetIMEI();
            imei = TextUtils.isEmpty(imei)?"设备码未授权": imei;
            req.AddField("device_model", imei);
            req.AddField("phone_model", Build.MODEL);
            req.AddField("client_num", DeviceManager.GetVersionName(_mainActivity));
            if( GameActivity.GetDeviceNetState() == ConnectivityManager.TYPE_WIFI){

            }
            req.AddField("platform", "安卓");

            // area_id, openid, server and playerId are added only when non-null, while the other
            // fields are always sent.
            if(_areaId != null) {
                req.AddField("area_id", _areaId);
            }

            req.AddField("app_id", PACKET_ID);
            // _tpUid is sent as its decimal text, "0" until it is changed.
            req.AddField("channel_id", String.valueOf(_tpUid));

            if(_openId != null){
                req.AddField("openid", _openId);

            }

            if(server != null){
                req.AddField("server", server);
            }

            req.AddField("reason", reason);
            req.AddField("landingId", landingId);
            if(playerId != null){
                req.AddField("playerId", playerId);
            }

            // A send failure is printed and logged but not rethrown, so reporting never interrupts
            // the caller.
            try {
                req.Send();
            } catch (Exception e) {
                e.printStackTrace();
                Event.LOG(e);
                break;
            }

        } while (false);
    }

    /**
     * Starts a store purchase for goodsName tagged with the game's order id; the outcome reaches
     * the game as pay success, fail or cancel events.
     */
    public void SdkPay(String goodsName, String cpOrderID) {
        DamoGameKitJava.purchase(goodsName, cpOrderID, new DamoCallback<PurchaseResult>() {
            @Override
            public void onSuccess(PurchaseResult result) {
                // the store answered unpaid (cancelled or failed): no success for the game
                if (result.getPurchaseStatus() == PurchaseStatus.CANCELLED || result.getPurchaseStatus() == PurchaseStatus.FAILED) {
                    Event.Send(SdkBase.sdk_pay_fail_event, result.getPurchaseStatus().getStatus());
                    return;
                }
                // For a paid result the success payload holds productId, orderId and
                // channelOrderId.
                String ret = getProductJson(result);
                Event.Send(SdkBase.sdk_pay_success_event, ret);
            }

            @Override
            public void onFailure(Throwable e) {
                Event.Send(SdkBase.sdk_pay_fail_event, e.getMessage());
            }

            @Override
            public void eventually() {
                Event.Send(SdkBase.sdk_pay_cancel_event);
            }

        });
    }
    /**
     * These start empty; GetAppKey and GetPacketId return the current values, and PACKET_ID is
     * sent as app_id in every progress report.
     */
    public String APP_ID = "";
    public String SIGN_KEY = "";
    public String PACKET_ID = "";
    public String APP_KEY = "";
    @Override
    public String GetAppKey() { return APP_KEY; }

    @Override
    public String GetPacketId() { return PACKET_ID; }

    private String _areaId = null;
    @Override
    public String GetAreaId() {
        return _areaId;
    }

    private String _openId = null;

    private int _tpUid = 0;

    @Override
    public int GetTpUid() {
        return _tpUid;
    }

    /**
     * Uses the kit's device id, the same value written as deviceId in player JSON and returned by
     * GetIDFA.
     */
    @Override
    public String GetUUID() {
        return DamoGameKitJava.getSdkChannelInfo().getDeviceId();
    }

    private String _baseurl = null;
    private String _reportApi = null;


    /**
     * Maps an image slot to an asset path: 0 and 1 both give the loading image, 2 to 4 give
     * splash, login and logo, and any other index gives null.
     */
    @Override
    public String get_sdk_image(long index) {
        if(index == 0L){
            return "game_sdk/sdk_loading.png";
        }else if(index == 1L){
            return "game_sdk/sdk_loading.png";
        }
        else if(index == 2L){
            return "game_sdk/sdk_splash.png";
        }
        else if(index == 3L){
            return "game_sdk/sdk_login.png";
        }
        else if(index == 4L){
            return "game_sdk/sdk_logo.png";
        }
        return null;
    }

    /**
     * Holds the latest deep link JSON from the AppsFlyer subscriber until GetDeepLinkInfo takes
     * it.
     */
    public String _deep_link = null;

    /**
     * Returns the mode saved by CacheModel, or "PRODUCT" when nothing has been stored yet.
     */
    public String Model() {
        String model = null;
        SharedPreferences p = _mainActivity.getSharedPreferences("MXCSGJA_MODEL", Context.MODE_PRIVATE);
        model = p.getString("GAME_MODEL", null);
        if( model != null ){
            return model;
        }

        return "PRODUCT";
    }

    public boolean CacheModel(String model ) {
        SharedPreferences p = _mainActivity.getSharedPreferences("MXCSGJA_MODEL", Context.MODE_PRIVATE);
        // apply writes asynchronously, but the in-memory preferences already hold the new value,
        // so an immediate Model call sees it; the method returns true in every case.
        p.edit().putString("GAME_MODEL", model).apply();
        return true;
    }

    /**
     * Labels for the loading-progress report; index i is sent with landingId i+1, so the valid
     * step numbers run from 1 to 12.
     */
    String[] LOADING_STEPS = {
            "点击游戏icon",
            "SDK LOGO页",
            "用户获取权限",
            "游戏更新",
            "资源加载",
            "健康公告",
            "SDK初始化",
            "SDK初始化完成",
            "SDK登陆开始",
            "SDK登陆结束",
            "点击开始游戏",
            "资源加载",
    };

    /**
     * Routes an event to the tracking consumer chosen by platform code; the Adjust code drops the
     * event, and any unrecognised code falls back to MDATA.
     */
    public void report(int platform, String eventType, Map<String, Object> args) {
        if (platform == MPBPlatformDef.Adjust.get_code()) {
            // Adjust events are not reported
        } else if (platform == MPBPlatformDef.Mdata.get_code()) {
            DamoGameKitJava.getTrackingKit().logEvent(eventType, args, TrackingKit.TrackingConsumer.MDATA);
        } else if (platform == MPBPlatformDef.Firebase.get_code()) {
            DamoGameKitJava.getTrackingKit().logEvent(eventType, args, TrackingKit.TrackingConsumer.FIREBASE);
        } else if (platform == MPBPlatformDef.AppsFlyer.get_code()) {
            DamoGameKitJava.getTrackingKit().logEvent(eventType, args, TrackingKit.TrackingConsumer.APPSFLYER);
        } else if (platform == MPBPlatformDef.facebook.get_code()) {
            DamoGameKitJava.getTrackingKit().logEvent(eventType, args, TrackingKit.TrackingConsumer.FACEBOOK);
        } else {
            DamoGameKitJava.getTrackingKit().logEvent(eventType, args, TrackingKit.TrackingConsumer.MDATA);
        }
    }

    /**
     * Builds the player JSON by string formatting, so a null getter shows up as the text null
     * inside quotes, and platform is written as a quoted decimal string, not a number.
     */
    private String getPlayerJson(Player player) {

        String ret = null;
        // Converts the kit's revealed platform to the game's numeric code before it is embedded.
        int platform = GetPlatformDef(player.getPlatform());

        ret = String.format("{ " +
                        "\"deviceId\":\"%s\",  " +  // 设备唯一标识
                        "\"playerId\":\"%s\", " + // 通行证id
                        "\"playerToken\":\"%s\", " + // 通行证token
                        "\"refreshToken\":\"%s\", " +
                        "\"uuid\":\"%s\", " + // 登录平台所属的用户id
                        "\"phone\":\"%s\", " +
                        "\"email\":\"%s\", " +
                        "\"platform\":\"%d\" " +
                        "}",
                DamoGameKitJava.getSdkChannelInfo().getDeviceId(),
                player.getPlayerId(), player.getPlayerToken(), player.getRefreshToken(),
                player.getUuid(),
                player.getPhone(), player.getEmail(), platform
        );

        return ret;
    }

    // 翻译平台
    ConnectPlatform GetMPBConnectPlatform(int platform) {
        // Maps a game platform code to the kit's connect platform; a code matching none of the
        // twelve cases falls back to ALL.
        if (platform == MPBPlatformDef.all.get_code()) {
            return ConnectPlatform.ALL;
        }
        if (platform == MPBPlatformDef.email.get_code()) {
            return ConnectPlatform.EMAIL;
        }
        if (platform == MPBPlatformDef.phone.get_code()) {
            return ConnectPlatform.PHONE;
        }
        if (platform == MPBPlatformDef.facebook.get_code()) {
            return ConnectPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.apple.get_code()) {
            return ConnectPlatform.APPLE;
        }
        if (platform == MPBPlatformDef.google.get_code()) {
            return ConnectPlatform.GOOGLE;
        }
        if (platform == MPBPlatformDef.line.get_code()) {
            return ConnectPlatform.LINE;
        }
        if (platform == MPBPlatformDef.gameCenter.get_code()) {
            return ConnectPlatform.GAME_CENTER;
        }
        if (platform == MPBPlatformDef.twitter.get_code()) {
            return ConnectPlatform.TWITTER;
        }
        if (platform == MPBPlatformDef.wechat.get_code()) {
            return ConnectPlatform.WECHAT;
        }
        if (platform == MPBPlatformDef.tencent.get_code()) {
            return ConnectPlatform.TENCENT;
        }
        if (platform == MPBPlatformDef.vk.get_code()) {
            return ConnectPlatform.VK;
        }
        return ConnectPlatform.ALL;
    }

    /**
     * The reverse direction for revealed platforms; a value not listed, including null, yields the
     * all code.
     */
    int GetPlatformDef(RevealedPlatform platform) {

        if (platform == RevealedPlatform.EMAIL) {
            return MPBPlatformDef.email.get_code();
        }
        if (platform == RevealedPlatform.PHONE) {
            return MPBPlatformDef.phone.get_code();
        }
        if (platform == RevealedPlatform.FACEBOOK) {
            return MPBPlatformDef.facebook.get_code();
        }
        if (platform == RevealedPlatform.APPLE) {
            return MPBPlatformDef.apple.get_code();
        }
        if (platform == RevealedPlatform.GOOGLE) {
            return MPBPlatformDef.google.get_code();
        }
        if (platform == RevealedPlatform.LINE) {
            return MPBPlatformDef.line.get_code();
        }
        if (platform == RevealedPlatform.GAME_CENTER) {
            return MPBPlatformDef.gameCenter.get_code();
        }
        if (platform == RevealedPlatform.TWITTER) {
            return MPBPlatformDef.twitter.get_code();
        }
        if (platform == RevealedPlatform.WECHAT) {
            return MPBPlatformDef.wechat.get_code();
        }
        if (platform == RevealedPlatform.TENCENT) {
            return MPBPlatformDef.tencent.get_code();
        }
        if (platform == RevealedPlatform.VK) {
            return MPBPlatformDef.vk.get_code();
        }
        return MPBPlatformDef.all.get_code();
    }

    // 翻译平台
    SocialPlatform GetMPBSocialPlatform(int platform) {
        // Only the line, twitter and vk codes keep their own social platform; every other code,
        // known or unknown, becomes FACEBOOK.
        if (platform == MPBPlatformDef.all.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.email.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.phone.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.facebook.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.apple.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.google.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.line.get_code()) {
            return SocialPlatform.LINE;
        }
        if (platform == MPBPlatformDef.gameCenter.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.twitter.get_code()) {
            return SocialPlatform.TWITTER;
        }
        if (platform == MPBPlatformDef.wechat.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.tencent.get_code()) {
            return SocialPlatform.FACEBOOK;
        }
        if (platform == MPBPlatformDef.vk.get_code()) {
            return SocialPlatform.VK;
        }
        return SocialPlatform.FACEBOOK;
    }

    /**
     * Maps the game's server-type code to the kit's enum, with ALL for any unmatched code.
     */
    GameRole.ServerType GetMPBGameRoleServerType(int type) {
        if (type == MPBPRoleServerTypeDef.all.get_code()) {
            return GameRole.ServerType.ALL;
        }
        if (type == MPBPRoleServerTypeDef.ios.get_code()) {
            return GameRole.ServerType.IOS;
        }
        if (type == MPBPRoleServerTypeDef.android.get_code()) {
            return GameRole.ServerType.ANDROID;
        }
        if (type == MPBPRoleServerTypeDef.unset.get_code()) {
            return GameRole.ServerType.UNSET;
        }
        return GameRole.ServerType.ALL;
    }

    private void updateGameRole() {

    }

    /**
     * Expects roleID, roleName, serverID, serverName as strings and serverType, level, vipLevel,
     * coins as ints; one missing key logs the exception and the role is not set.
     */
    public void SetGameRole(String jsonStr) {

        do {
            try {
                JSONObject object = new JSONObject(jsonStr);
                String roleID = object.getString("roleID");
                String roleName = object.getString("roleName");
                String serverID = object.getString("serverID");
                String serverName= object.getString("serverName");

                int serverType_ = object.getInt("serverType");
                int srcLevel_ = object.getInt("level");
                int srcVipLevel_ = object.getInt("vipLevel");
                int coins = object.getInt("coins");
                // serverType is converted through GetMPBGameRoleServerType, so an unknown type is
                // sent as ALL.
                DamoGameKitJava.setGameRole(roleID,roleName, serverID, serverName,GetMPBGameRoleServerType(serverType_),srcLevel_,srcVipLevel_,coins);

            } catch (JSONException je) {
                je.printStackTrace();
                Event.LOG(je);
                break;
            }

        } while (false);
    }

    /**
     * The language name is looked up through the kit's Language companion, so its spelling must
     * match what that lookup accepts.
     */
    public void ChangeLanguage( String language ) {
        DamoGameKitJava.setCurrentLanguage(Language.Companion.getEnumByName( language ));
    }

    /**
     * Expects {"productIds":[...]}; each element is read as a string and the list is passed to the
     * kit, whose answer comes back as a success or fail event.
     */
    public void FetchProductCatalog(String jsonStr ) {

        do {
            try {
                JSONObject object = new JSONObject(jsonStr);
                JSONArray productIds = object.getJSONArray("productIds");

                int c = productIds.length();
                List<String> ids = new ArrayList<>(c);
                for (int i = 0; i < c; i++) {
                    String jid = productIds.getString(i);
                    ids.add(jid);
                }

                DamoGameKitJava.fetchProductCatalog(ids, new DamoCallback<List<StoreProductInfo>>() {
                    @Override
                    public void onSuccess(List<StoreProductInfo> products) {
                        // An empty product list makes getProductIdsJson return null, so the
                        // success event then carries a null payload.
                        Event.Send("sdk_get_productIds_success_event", getProductIdsJson(products) );
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Event.Send("sdk_get_productIds_fail_event", e.getMessage() );
                    }

                    @Override
                    public void eventually() {

                    }
                });

            } catch (JSONException je) {
                je.printStackTrace();
                Event.LOG(je);
                break;
            }


        } while (false);
    }

    /**
     * Returns the device id and four channel fields as brace-wrapped key = value pairs with
     * unquoted values, in the order adgroup, campaign, creative, network.
     */
    public String GetChannelInfo() {
        SdkChannelInfo channelInfo = DamoGameKitJava.getSdkChannelInfo();
        String tmp = "{ " +
                "deviceId = %s, " +         // 设备的机器码
                "adgroup = %s, " +            // 广告组信息
                "campaign = %s, " +           // 广告系列信息
                "creative = %s, " +           // 创意信息
                "network = %s " +             // 广告网络信息
                "}";
        return String.format(tmp, channelInfo.getDeviceId(),
                channelInfo.getChannel1(), channelInfo.getChannel2(), channelInfo.getChannel3(),channelInfo.getChannel4());
    }

    /**
     * Returns null while the kit has no current player, otherwise the same JSON as the login
     * event.
     */
    public String GetPlayer() {
        Player player = DamoGameKitJava.getCurrentPlayer();
        if (player == null) return null; // no player logged in yet
        return getPlayerJson(player);
    }

    /**
     * Read-once: the stored deep link is cleared, so a second call returns null until a new link
     * is handled.
     */
    public String GetDeepLinkInfo() {

        String ret_ = _deep_link;
        _deep_link = null;
        return ret_;
    }

    /**
     * The value is the kit's device id placed into a "{ IDFA=... }" text.
     */
    public String  GetIDFA() {
        return String.format("{ IDFA=%s }", DamoGameKitJava.getSdkChannelInfo().getDeviceId());
    }

    public void ShowFloatingEntry() {
        DamoGameKitJava.showFloatingEntry(_mainActivity);
    }

    public void HideFloatingEntry() {
        DamoGameKitJava.hideFloatingEntry();
    }

    public void ShowPlayerCenter() {
        DamoGameKitJava.showPlayerCenter(_mainActivity);
    }

    /**
     * Same flow as SdkSwitchAccount, including sending no event on failure.
     */
    public void ShowSwitchAccount () {
        SdkSwitchAccount();
    }

    public void ShowCustomerService() {
        DamoGameKitJava.showCustomerService(_mainActivity);
    }

    public void ShowFeedback() {
        DamoGameKitJava.showFeedback(_mainActivity);
    }

    /**
     * Lets the kit offer every available platform; success and failure use the same event names as
     * ConnectPlatform.
     */
    public void Connect() {
        // all参数会显示所有可用的平台
        DamoGameKitJava.connect(_mainActivity, ConnectPlatform.ALL,new DamoCallback<Player>() {
            public void onSuccess(Player player) {
                Event.Send("sdk_connect_success_event", getPlayerJson(player) );
            }

            public void onFailure(Throwable e) {
                Event.Send("sdk_connect_fb_fail_event", e.getMessage() );
            }

            public void eventually() {
            }

        });
        return;
    }

    /**
     * Connects one platform chosen by game code; an unrecognised code widens the choice to ALL.
     */
    public void ConnectPlatform(int platform) {
        ConnectPlatform mbdPlatform = GetMPBConnectPlatform(platform);

        DamoGameKitJava.connect(_mainActivity,mbdPlatform, new DamoCallback<Player>() {
            public void onSuccess(Player player) {
                Event.Send("sdk_connect_success_event", getPlayerJson(player) );
            }

            public void onFailure(Throwable e) {
                Event.Send("sdk_connect_fb_fail_event", e.getMessage() );
            }

            public void eventually() {
            }

        });

    }

    /**
     * The game code is narrowed to a social platform first, so most codes fetch from FACEBOOK.
     */
    public void FetchFriends(int type) {
        SocialPlatform platform = GetMPBSocialPlatform(type);
        DamoGameKitJava.fetchFriends( platform, new DamoCallback<List<Friend>>() {
            public void onSuccess(List<Friend> friends) {
                Event.Send("sdk_fetch_fb_friends_success_event", getFbFriendsJson(friends) );
            }

            public void onFailure(Throwable e) {
                Event.Send("sdk_fetch_fb_friends_fail_event", e.getMessage() );
            }

            public void eventually() {
            }

        });
    }

    /**
     * Joins one JSON object per friend into an array, for example two friends give "[ {..a..},
     * {..b..} ]"; an empty list returns null, not "[]".
     */
    String getFbFriendsJson(List<Friend> friends) {
        int count = friends.size();
        if( count < 1 ) {
            return null;
        }

        Friend sfriend_ = friends.get(0);
        String fms = String.format("{ \"id\":\"%s\", \"name\":\"%s\" }", sfriend_.getId(), sfriend_.getName());

        for ( int i =1; i < count; ++ i ) {
            Friend friend = friends.get(i);
            String tmp = String.format("{ \"id\":\"%s\", \"name\":\"%s\" }", friend.getId(), friend.getName());
            // Each step reformats the whole text built so far, so the cost grows with the square
            // of the count.
            fms = String.format("%s, %s", fms, tmp);
        }

        return String.format("[ %s ]", fms);
    }

    /**
     * Same layout as the friends list, using productId as id and title as name; an empty list
     * returns null.
     */
    String getProductIdsJson(List<StoreProductInfo> products) {
        int count = products.size();
        if( count < 1 ) {
            return null;
        }

        StoreProductInfo product = products.get( 0 );
        String fms = String.format("{ \"id\":\"%s\", \"name\":\"%s\" }", product.getProductId(), product.getTitle());

        for ( int i =1; i < count; ++ i ) {
            StoreProductInfo nextProduct = products.get(i);
            String tmp = String.format("{ \"id\":\"%s\", \"name\":\"%s\" }", nextProduct.getProductId(), nextProduct.getTitle());
            fms = String.format("%s, %s", fms, tmp);
        }

        return String.format("[ %s ]", fms);
    }

    /**
     * Builds the purchase success payload; a null getter appears as the text null inside quotes.
     */
    String getProductJson(PurchaseResult product) {
        return String.format("{ \"productId\":\"%s\", \"orderId\":\"%s\", \"channelOrderId\":\"%s\" }", product.getProductId(),
                product.getOrderId(), product.getChannelOrderId());
    }

    /**
     * Builds a single-item share for the mapped social platform; only failure is reported back, as
     * sdk_share_fail_event.
     */
    public void Share(int platform, long type, String content) {
        SocialPlatform socialPlatform = this.GetMPBSocialPlatform( platform );
        ShareContent shareContent = new ShareContent(socialPlatform);

        // type 0 shares an image path, anything else a url
        if(type == 0){

            shareContent.setImagePath(content);
        }else{

            shareContent.setUrl(content);
        }

        DamoGameKitJava.share(_mainActivity, new ShareContent[]{shareContent}, new DamoCallback<Unit>() {
            @Override
            public void onSuccess(Unit unit) {

            }

            @Override
            public void onFailure(Throwable e) {
                Event.Send("sdk_share_fail_event", e.getMessage() );
            }

            @Override
            public void eventually() {

            }
        });
    }

    public void ShowSurvey( String surveyId ) {
        DamoGameKitJava.showSurvey(_mainActivity, surveyId);
    }

    /**
     * Returns the kit's available survey count, or 0 when it has no survey list.
     */
    public int ShowSurveyList() {
        int count = 0;
        if( DamoGameKitJava.getSurveyList() != null ) {
            count = DamoGameKitJava.getSurveyList().getAvailableNumber();
        }
        return count;
    }

    /**
     * Passes the kit's unread customer-service count through unchanged.
     */
    public int ShowCustomerUnreadQuantity() {
        return DamoGameKitJava.getCustomerUnreadQuantity();
    }

    /**
     * Shows a rewarded ad for unitId; a null or empty unitId does nothing and sends no event, and
     * uuid is not forwarded to the kit.
     */
    public void ShowRewardedAd(String uuid, String unitId , String liveType ) {
        if( unitId != null && unitId.length() > 0 ) {
            String lt = liveType;
            // A null or empty liveType is passed as an empty string.
            if (lt == null || lt.length() <= 0) {
                lt = "";
            }

            DamoGameKitJava.showRewardedAd(unitId, lt, new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    // Closing the ad is reported on the fail event with the text "didDismiss", so
                    // the game can tell a dismissal from a load error.
                    Event.Send("sdk_show_reward_fail_event", "didDismiss" );
                }

                @Override
                public void onRewardedAdFailed(String msg) {
                    Event.Send("sdk_show_reward_fail_event", (msg) );
                }

                @Override
                public void onRewardedAdReward() {
                    // The reward payload is fixed at type "" and amount 0 rather than taken from
                    // the ad.
                    String tmp = String.format("{ \"type\": \"%s\", \"amount\": %d }", "", 0);
                    Event.Send("sdk_show_reward_success_event",  tmp);
                }

                @Override
                public void onRewardedAdLoaded() {

                }
            });
        }
    }

}
