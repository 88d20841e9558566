/*
 * Lets Java code drive the game SDK singleton DamoGameKit.INSTANCE through static methods. Simple
 * getters and setters return or pass values straight through. Asynchronous operations hand the
 * object DamoGameKit returns to PromiseUtil.convertCallback, which reports the outcome to a
 * DamoCallback. Three sub-modules (background events, KTplay and Plug) are wrapped in proxy
 * objects that are built on first request and then kept in static fields for the life of the
 * class.
 */
package games.damo.gamekit.android;

import android.app.Activity;
import android.app.Application;

import games.damo.gamekit.android.converjava.BackgroundEventsProxy;
import games.damo.gamekit.android.converjava.DamoCallback;
import games.damo.gamekit.android.converjava.KtplayProxy;
import games.damo.gamekit.android.converjava.PlugProxy;
import games.damo.gamekit.android.converjava.PromiseUtil;
import games.damo.gamekit.android.utils.RewardedAdCallback;
import games.damo.gamekit.entities.ConnectPlatform;
import games.damo.gamekit.entities.Friend;
import games.damo.gamekit.entities.GameRole;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.entities.SdkChannelInfo;
import games.damo.gamekit.entities.SdkReleaseInfo;
import games.damo.gamekit.entities.ShareContent;
import games.damo.gamekit.entities.SocialPlatform;
import games.damo.gamekit.entities.StoreProductInfo;
import games.damo.gamekit.entities.SurveyList;
import games.damo.gamekit.globals.Language;
import games.damo.gamekit.payment.entities.PurchaseResult;
import games.damo.gamekit.tracking.TrackingKit;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
  游戏SDK面向Java的Facade（门面）类，所有调用都转发给 DamoGameKit。<br/>
  请注意，如果您是Kotlin开发者，请直接使用 DamoGameKit 类进行交互。
 */
public class DamoGameKitJava {

    /**
     * Each of these three proxy caches stays null until its getter first runs and then holds the
     * same proxy for every later call.
     */
    private static BackgroundEventsProxy backgroundEventsProxy;
    private static KtplayProxy ktplayProxy;
    private static PlugProxy plugProxy;

    /**
     * Wraps whatever DamoGameKit.INSTANCE.getBackgroundEvents() returns on the first call. Because
     * the null check is the only gate, later calls return that first proxy, even if DamoGameKit
     * would now return a different object.
     */
    public static BackgroundEventsProxy getBackgroundEvents() {
        if (backgroundEventsProxy == null) {
            backgroundEventsProxy = new BackgroundEventsProxy(DamoGameKit.INSTANCE.getBackgroundEvents());
        }
        return backgroundEventsProxy;
    }

    /**
     * Uses the same first-call caching as getBackgroundEvents, here around DamoGameKit's KTplay
     * object.
     */
    public static KtplayProxy getKtPlay() {
        if (ktplayProxy == null) {
            ktplayProxy = new KtplayProxy(DamoGameKit.INSTANCE.getKtPlay());
        }
        return ktplayProxy;
    }

    /**
     * Uses the same first-call caching as getBackgroundEvents, here around DamoGameKit's Plug
     * object.
     */
    public static PlugProxy getPlug() {
        if (plugProxy == null) {
            plugProxy = new PlugProxy(DamoGameKit.INSTANCE.getPlug());
        }
        return plugProxy;
    }

    public static void setCurrentLanguage(final Language language) {
        DamoGameKit.INSTANCE.setCurrentLanguage(language);
    }

    public static void setDebug(final Boolean isDebug) {
        DamoGameKit.INSTANCE.setDebug(isDebug);
    }

    public static Language getCurrentLanguage() {
        return DamoGameKit.INSTANCE.getCurrentLanguage();
    }

    public static Player getCurrentPlayer() {
        return DamoGameKit.INSTANCE.getCurrentPlayer();
    }

    /**
     * isSandbox is a boxed Boolean and is forwarded unchanged together with the application and
     * default language.
     */
    public static void initialize(Application application, final Boolean isSandbox, Language defaultLanguage) {
        DamoGameKit.INSTANCE.initialize(application, isSandbox, defaultLanguage);
    }

    public static void showPlayerCenter(Activity context) {
        DamoGameKit.INSTANCE.showPlayerCenter(context);
    }

    public static void showFloatingEntry(Activity context) {
        DamoGameKit.INSTANCE.showFloatingEntry(context);
    }

    public static void hideFloatingEntry() {
        DamoGameKit.INSTANCE.hideFloatingEntry();
    }

    /**
     * Returns nothing itself. The Player from DamoGameKit.login reaches the caller only through
     * callback, via PromiseUtil.convertCallback.
     */
    public static void login(final Activity context, final DamoCallback<Player> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.login(context), callback);
    }

    public static void switchAccount(final DamoCallback<Player> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.switchAccount(), callback);
    }

    /**
     * productIds goes to DamoGameKit unchanged. The matching StoreProductInfo list arrives through
     * callback once the catalog request settles.
     */
    public static void fetchProductCatalog(final List<String> productIds, final DamoCallback<List<StoreProductInfo>> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.fetchProductCatalog(productIds), callback);
    }

    /**
     * Starts a purchase for sid with the given payload. The PurchaseResult is delivered to
     * callback through the same PromiseUtil bridge as login.
     */
    public static void purchase(final String sid, final String payload, final DamoCallback<PurchaseResult> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.purchase(sid, payload), callback);
    }

    public static void connect(final Activity context, final ConnectPlatform platform, final DamoCallback<Player> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.connect(context, platform), callback);
    }

    public static TrackingKit getTrackingKit() {
        return DamoGameKit.INSTANCE.getTrackingKit();
    }

    public static void fetchFriends(final SocialPlatform platform, final DamoCallback<List<Friend>> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.fetchFriends(platform), callback);
    }

    public static void showFeedback(Activity context) {
        DamoGameKit.INSTANCE.showFeedback(context);
    }

    public static void showCustomerService(Activity context) {
        DamoGameKit.INSTANCE.showCustomerService(context);
    }

    public static SdkReleaseInfo getReleaseInfo() {
        return DamoGameKit.INSTANCE.getReleaseInfo();
    }

    /**
     * The contents array is passed through as given. The callback's type is Unit, so it only
     * signals whether sharing completed or failed.
     */
    public static void share(Activity context, final ShareContent[] contents, final DamoCallback<Unit> callback) {
        PromiseUtil.INSTANCE.convertCallback(DamoGameKit.INSTANCE.share(context, contents), callback);
    }

    /**
     * Routes through the tracking kit rather than DamoGameKit itself. It is the same object that
     * getTrackingKit returns, so both paths log to one place.
     */
    public static void logEvent(final String name, final Map<String, Object> extraData, int playerLevel) {
        DamoGameKit.INSTANCE.getTrackingKit().logEvent(name, extraData, playerLevel);
    }

    public static int getCustomerUnreadQuantity() {
        return DamoGameKit.INSTANCE.getCustomerUnreadQuantity();
    }

    public static void showSurvey(Activity context, String surveyId) {
        DamoGameKit.INSTANCE.showSurvey(context, surveyId);
    }

    public static SurveyList getSurveyList() {
        return DamoGameKit.INSTANCE.getSurveyList();
    }

    public static SdkChannelInfo getSdkChannelInfo() {
        return DamoGameKit.INSTANCE.getSdkChannelInfo();
    }

    /**
     * All eight role and server values are forwarded in the same order they are received.
     */
    public static void setGameRole(String roleID, String roleName, String serverID, String serverName, GameRole.ServerType serverType, int level, int vipLevel, int coins) {
        DamoGameKit.INSTANCE.setGameRole(roleID, roleName, serverID, serverName, serverType, level, vipLevel, coins);
    }

    /**
     * Unlike the other asynchronous methods, this one skips PromiseUtil and hands the
     * RewardedAdCallback directly to DamoGameKit.
     */
    public static void showRewardedAd(final String scene, final String inGameName, final RewardedAdCallback callback) {
        DamoGameKit.INSTANCE.showRewardedAd(scene, inGameName, callback);
    }
}
