package com.galrarel.mxcsgja1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookActivity;

import games.damo.gamekit.android.DamoGameKitJava;
import games.damo.gamekit.android.activity.GameKitGetFriendsActivity;
import games.damo.gamekit.android.activity.GameKitShareActivity;
import games.damo.gamekit.android.converjava.DamoCallback;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.entities.Friend;
import games.damo.gamekit.entities.ShareContent;
import games.damo.gamekit.entities.SocialPlatform;
import games.damo.gamekit.support.AdmobUtil;
import games.damo.gamekit.utils.PromiseInterface;

import host.Start;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Unit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Friends, share, rewarded ad, deep links; Unity's calls on the launcher, events back through Unity. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    /** Another player, on another device, signs in to the game by a social platform (the server's login API). */
    private static void otherPlayerSignsIn(String platform, String token, String name) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + System.getProperty("gamekit.server") + "/auth/token").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String body = "platform=" + platform + "&platform_nickname=" + URLEncoder.encode(name, "UTF-8")
                + "&platform_credentials=" + URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** FileProvider keeps its roots (the app's data directory) in a static cache, which outlives a test's app here. */
    private static void freshFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void friendsOfFacebookAndVkFromTheSignInStandInsToken() throws Exception {
        otherPlayerSignsIn("facebook", "fb-ann", "Ann Lee");
        otherPlayerSignsIn("vk", "vk-ivan", "Ivan Petrov");
        Start app = new Start();
        app.launch("");

        // no active Facebook token: the sign-in stand-in gives one, the Graph call (the server) answers
        app.perform("call FetchFriends [3]");
        String event = app.awaitUnity("sdk_fetch_fb_friends_", 10000);
        assertTrue(event, event.startsWith("sdk_fetch_fb_friends_success_event#[") && event.contains("{ \"id\":\"fb-ann\", \"name\":\"Ann Lee\" }"));
        assertFalse(event, event.contains("vk-ivan"));

        app.perform("call FetchFriends [11]");
        event = app.awaitUnity("sdk_fetch_fb_friends_", 10000);
        assertTrue(event, event.contains("{ \"id\":\"vk-ivan\", \"name\":\"Ivan Petrov\" }") && !event.contains("fb-ann"));

        // Line (as Twitter) has no friends call; Google's code maps to Facebook
        app.perform("call FetchFriends [6]");
        assertEquals("sdk_fetch_fb_friends_fail_event#Unsupported platform", app.awaitUnity("sdk_fetch_fb_friends_", 5000));
        app.perform("call FetchFriends [5]");
        assertTrue(app.awaitUnity("sdk_fetch_fb_friends_", 10000).contains("fb-ann"));
        assertTrue(app.top() instanceof MainActivity);
        // the friends screen asked for no platform answers so and closes
        PromiseInterface<List<Friend>> none = GameKitGetFriendsActivity.Companion.startSelf(app.top(), null);
        app.perform("wait 100");
        assertEquals(PromiseInterface.PromiseState.REJECTED, none.getState());
        assertTrue(app.top() instanceof MainActivity);
    }

    /** The SDK's ShareFinishedEvents, as "PLATFORM:success", in order. */
    private static List<String> shareOutcomes() {
        List<String> finished = new ArrayList<>();
        GameKitBridge.INSTANCE.getBackgroundEvents().getShareFinished().then(e -> {
            synchronized (finished) { finished.add(e.getPlatform() + ":" + e.getSuccess()); }
            return Unit.INSTANCE;
        });
        return finished;
    }

    @Test
    public void shareOneContentAtOnceEachOutcomeReported() throws Exception {
        List<String> finished = shareOutcomes();
        freshFileProviderRoots();
        Start app = new Start();
        app.launch("");

        // a link to Facebook: the real package's share dialog (its web form here); the person backs out
        app.perform("call Share [3, 1, \"https://example.com/game\"]");
        assertTrue(app.top() instanceof FacebookActivity);
        app.perform("key 4");
        assertEquals("sdk_share_fail_event#User cancel", app.awaitUnity("sdk_share_", 5000));
        // an image to Facebook: its web form cannot share photos
        File image = new File(app.top().getFilesDir(), "shot.png");
        assertTrue(image.createNewFile() || image.exists());
        app.perform("call Share [3, 0, \"" + image + "\"]");
        assertEquals("sdk_share_fail_event#facebook can't show", app.awaitUnity("sdk_share_", 5000));
        // Twitter: the web composer, outside the app; the person comes back without posting
        app.perform("call Share [8, 0, \"" + image + "\"]");
        assertEquals("sdk_share_fail_event#twitter cancel", app.awaitUnity("sdk_share_", 5000));
        // VK, by one who never logged in by VK: the share signs in to VK, and that VK user's wall (VK's API, the server)
        // gets a link and an image; a missing image is not posted
        app.perform("call Share [11, 1, \"https://example.com/game\"]");
        for (int i = 0; i < 250 && finished.size() < 3; i++) app.perform("wait 20");
        app.perform("call Share [11, 0, \"" + image + "\"]");
        for (int i = 0; i < 250 && finished.size() < 4; i++) app.perform("wait 20");
        File gone = new File(image.getParent(), "gone.png");
        app.perform("call Share [11, 0, \"" + gone + "\"]");
        assertEquals("sdk_share_fail_event#" + gone + ": no such file", app.awaitUnity("sdk_share_", 5000));
        String vkToken = app.top().getSharedPreferences("com.vkontakte.android_pref_name", 0).getString("access_token", "");
        assertEquals("[{message=, attachments=https://example.com/game}, {message=, attachments=photo1_1}]",
                GameServer.vkPosts(vkToken).toString());
        // Line is no share platform
        app.perform("call Share [6, 1, \"https://example.com/game\"]");
        assertEquals("sdk_share_fail_event#Unsupported platform", app.awaitUnity("sdk_share_", 5000));
        assertTrue(app.top() instanceof MainActivity);
        synchronized (finished) {
            assertEquals(List.of("FACEBOOK:false", "TWITTER:false", "VK:true", "VK:true", "VK:false"), finished);
        }
    }

    @Test
    public void severalContentsShowTheChooserBackClosesItInstagramByIntent() throws Exception {
        List<String> finished = shareOutcomes();
        freshFileProviderRoots();
        Start app = new Start();
        app.launch("");
        List<String> outcome = new ArrayList<>();
        DamoCallback<Unit> callback = new DamoCallback<Unit>() {
            public void onSuccess(Unit unit) { outcome.add("shared"); }
            public void onFailure(Throwable e) { outcome.add(e.getMessage()); }
            public void eventually() { }
        };
        // the SDK's share (as its floating entry's) with a content for each of two platforms: the chooser
        ShareContent facebook = new ShareContent(SocialPlatform.FACEBOOK), twitter = new ShareContent(SocialPlatform.TWITTER);
        facebook.setUrl("https://example.com/game");
        twitter.setUrl("https://example.com/game");
        DamoGameKitJava.share(app.top(), new ShareContent[]{facebook, twitter}, callback);
        app.perform("wait 20");
        assertTrue(app.top() instanceof GameKitShareActivity);
        app.perform("key 4");
        assertTrue(app.top() instanceof MainActivity);
        DamoGameKitJava.share(app.top(), new ShareContent[]{facebook, twitter}, callback);
        app.perform("wait 20");
        app.perform("click share_twitter");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(List.of("User cancel", "twitter cancel"), outcome);
        outcome.clear();

        // Instagram (no Unity code maps to it): not installed, then installed
        File image = new File(app.top().getFilesDir(), "shot.png");
        assertTrue(image.createNewFile() || image.exists());
        ShareContent content = new ShareContent(SocialPlatform.INSTAGRAM);
        content.setImagePath(image.getPath());
        DamoGameKitJava.share(app.top(), new ShareContent[]{content}, callback);
        app.perform("wait 100");
        assertEquals(ShadowToast.getTextOfLatestToast(), outcome.get(0));
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        DamoGameKitJava.share(app.top(), new ShareContent[]{content}, callback);
        app.perform("wait 100");
        assertEquals("shared", outcome.get(1));
        synchronized (finished) {
            assertEquals(List.of("FACEBOOK:false", "TWITTER:false", "INSTAGRAM:true"), finished);
        }
    }

    @Test
    public void rewardedAdNoneWatchedOrClosedEarly() throws Exception {
        Start app = new Start();
        app.launch("");
        app.perform("call ShowRewardedAd [\"u1\", \"rewarded\", \"\"]");
        assertEquals("sdk_show_reward_fail_event#no ad", app.awaitUnity("sdk_show_reward_", 5000));

        AdmobUtil.setNextAd(true);
        app.perform("call ShowRewardedAd [\"u1\", \"rewarded\", \"daily\"]");
        assertEquals("sdk_show_reward_success_event#{ \"type\": \"\", \"amount\": 0 }", app.awaitUnity("sdk_show_reward_", 5000));
        assertEquals("sdk_show_reward_fail_event#didDismiss", app.awaitUnity("sdk_show_reward_", 5000));

        AdmobUtil.setNextAd(false);
        app.perform("call ShowRewardedAd [\"u1\", \"rewarded\", null]");
        assertEquals("sdk_show_reward_fail_event#didDismiss", app.awaitUnity("sdk_show_reward_", 5000));
        // no ad unit: nothing asked
        app.perform("call ShowRewardedAd [\"u1\", \"\", \"\"]");
        assertNull(app.awaitUnity("sdk_show_reward_", 300));
    }

    @Test
    public void deepLinksFromTheLaunchUriAndAppsFlyer() throws Exception {
        Start app = new Start();
        app.launch("mxcsgja1://open/level?x=1");
        assertEquals("sdk_deep_link_event", app.awaitUnity("sdk_deep_link_event", 2000));
        assertEquals("{\"plat\":0,\"code\":0,\"msg\":{\"action\":\"android.intent.action.VIEW\",\"host\":\"open\",\"scheme\":\"mxcsgja1\",\"op\":\"/level\",\"info\":\"null\"}}",
                app.perform("call GetDeepLinkInfo"));
        assertNull(app.perform("call GetDeepLinkInfo"));
        app.perform("call FetchFriends [11]"); // a screen over the launcher, closed again: the link is not announced again
        assertTrue(app.awaitUnity("sdk_", 10000).startsWith("sdk_fetch_fb_friends_success_event"));
        app.perform("wait 100");
        assertTrue(app.top() instanceof MainActivity);
        assertNull(app.awaitUnity("sdk_deep_link_event", 100));
        assertNull(app.perform("call GetDeepLinkInfo"));

        String[][] cases = {
                {"FOUND", "{\"deepLinkValue\":\"level7\",\"isDeferred\":true,\"mediaSource\":\"fb\",\"campaign\":\"spring\"}", "1"},
                {"FOUND", "{\"deepLinkValue\":\"level7\",\"isDeferred\":false}", "2"},
                {"NOT_FOUND", null, "101"},
                {"ERROR", null, "102"}};
        for (String[] c : cases) {
            AppsFlyerLib.deliverDeepLink(c[0], c[1]);
            assertEquals("sdk_deep_link_event", app.awaitUnity("sdk_deep_link_event", 2000));
            String info = (String) app.perform("call GetDeepLinkInfo");
            assertTrue(info, info.startsWith("{\"plat\":15,\"code\":" + c[2] + ",\"msg\":"));
            assertEquals(info, c[1] != null, info.contains("\"deeplinkValue\":\"level7\""));
        }
        assertTrue(app.perform("call GetDeepLinkInfo") == null);
        // a found link without a value is dropped
        AppsFlyerLib.deliverDeepLink("FOUND", "{\"isDeferred\":true}");
        assertNull(app.awaitUnity("sdk_deep_link_event", 300));
    }
}
