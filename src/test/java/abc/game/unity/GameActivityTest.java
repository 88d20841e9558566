package abc.game.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.galrarel.game.sdk.RecordingSdk;
import com.galrarel.mxcsgja1.android.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import ZipUtils.ZipManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private Application app;
    private ActivityController<GameActivity> controller;
    private RecordingSdk sdk;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a second SDK plug-in beside marsSdk, named by application meta-data as GameActivity.createSdks reads it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(RecordingSdk.class.getName(), 7);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        @SuppressWarnings("unchecked") // the launcher, com.galrarel.mxcsgja1.android.MainActivity, is a GameActivity
        Class<GameActivity> launcher = (Class<GameActivity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, intent).setup();
        sdk = (RecordingSdk) GameActivity.GetSDK(7);
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
    }

    private static String lastMessage() {
        synchronized (UnityPlayer.messages) { return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1); }
    }

    @Test
    public void sdkPluginGetsLifecycleAndStateAndBackKeyAsksToExit() {
        assertEquals(Arrays.asList("create", "init", "start", "resume"), sdk.calls);
        controller.pause().stop();
        assertEquals(Arrays.asList("pause", "stop"), sdk.calls.subList(4, 6));

        assertEquals("-1", GameActivity.SdkState(7));
        GameActivity.OpenSdk(7);
        GameActivity.OpenSdk(7); // running already: no second open
        assertEquals("1000", GameActivity.SdkState(7));
        GameActivity.CloseSdk(7);
        assertEquals("-1", GameActivity.SdkState(7));
        assertEquals(Arrays.asList("open", "close"), sdk.calls.subList(6, 8));
        assertNull(GameActivity.OpenSdk(99)); // unknown id is ignored

        assertEquals("0", GameActivity.SdkIsHasSwitchAccount(7));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("gameRoot.sdk_event(sdk_app_exit_event#1)", lastMessage());
    }

    @Test
    public void permissionIsAskedThenGrantedOrLeadsToSettingsDialog() {
        assertEquals("0", GameActivity.RequestPower(Manifest.permission.CAMERA));
        assertEquals(Manifest.permission.CAMERA, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();
        // denied with "don't ask again": the dialog offering the app's settings
        controller.get().onRequestPermissionsResult(9001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("1", GameActivity.requestAudioPower());
    }

    @Test
    public void deviceAndNetworkInfoFollowTheActiveNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("10.1.2.3")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        assertEquals(ConnectivityManager.TYPE_WIFI, GameActivity.GetDeviceNetState());
        assertEquals("10.1.2.3", GameActivity.GetLocalIpAddress());
        assertEquals("aa:bb:cc:dd:ee:ff", GameActivity.GetMac());
        assertNull(GameActivity.SaveDeviceConfig());
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "device_config.json").toPath()));
        assertTrue(saved, saved.contains("aa:bb:cc:dd:ee:ff") && saved.contains("48688.11"));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, GameActivity.GetDeviceNetState());
        assertNull(GameActivity.GetLocalIpAddress());
    }

    @Test
    public void memoryStatisticsOfBothActivities() {
        String pname = app.getPackageName();
        assertTrue(GameActivity.GetSystemMemory().matches("\\{totalMem=[1-9]\\d*;availMem=\\d+;lowMemory=[01];threshold=\\d+;}"));
        assertEquals(0, GameActivity.GetProcessMemory("no.such.process"));
        assertTrue(GameActivity.GetProcessMemory(pname) > 0);
        assertTrue(GameActivity.GetProcessMemoryInfo(pname).contains("getTotalPrivateDirty"));
        assertEquals("", GameActivity.GetProcessMemoryInfo("no.such.process"));

        Robolectric.buildActivity(com.EvdaVo.Xgame.MainActivity.class).setup();
        assertTrue(com.EvdaVo.Xgame.MainActivity.GetSystemMemory().startsWith("{totalMem="));
        assertEquals(0, com.EvdaVo.Xgame.MainActivity.GetProcessMemory("no.such.process"));
        assertTrue(com.EvdaVo.Xgame.MainActivity.GetProcessMemory(pname) > 0);
        assertTrue(com.EvdaVo.Xgame.MainActivity.GetProcessMemoryInfo(pname).contains("getTotalPrivateClean"));
    }

    @Test
    public void clipboardAndReflectionBridges() throws Exception {
        GameActivity.copyTextToClipboard("room 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("com.galrarel.mxcsgja1.android.MainActivity", GameActivity.CallMainActivity("GetMyActivityTypeName"));
        assertEquals("echo x", GameActivity.CallSdk("Echo", 7, "x"));
        assertEquals(5, GameActivity.CallMethodByName("java.lang.Integer", "valueOf", "5"));
        assertEquals(Runtime.getRuntime(), GameActivity.GetFieldValueByName("java.lang.Runtime", "runtime")); // by its getter
        // a missing method: null, and the exception goes to Unity
        assertNull(GameActivity.CallMainActivity("NoSuchMethod"));
        assertTrue(lastMessage().startsWith("gameRoot.sdk_event(game_exception_event#java.lang.NoSuchMethodException"));
    }

    @Test
    public void deepLinkTextReachesTheGameAsJson() throws Exception {
        // a link whose path holds a quote and a brace
        controller.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mxcsgja1://open/a%22b%7D")));
        controller.pause().resume();
        assertEquals("/a\"b}", new JSONObject(MainActivity.GetDeepLinkInfo()).getJSONObject("msg").getString("op"));
    }

    @Test
    public void unzipAnAssetSynchronouslyAndInTheBackground() throws Exception {
        File dest = new File(app.getFilesDir(), "data");
        assertNull(GameActivity.UZip("game_data.zip", dest.getPath()));
        assertTrue(new File(dest, "game_data/readme.txt").isFile());

        File async = new File(app.getFilesDir(), "async");
        assertNull(GameActivity.UZipAsync("game_data.zip", async.getPath(), 1));
        for (int i = 0; i < 200 && !ZipManager.is_done("game_data.zip"); i++) Thread.sleep(10);
        assertTrue(ZipManager.is_done("game_data.zip"));
        assertEquals(1f, ZipManager.get_process("game_data.zip"), 0f);
        assertNull(ZipManager.get_error("game_data.zip"));
        assertTrue(new File(async, "game_data/config/levels.txt").isFile());
        ZipManager.RemoveZip("game_data.zip");

        assertEquals("missing.zip", GameActivity.UZip("missing.zip", dest.getPath()));
        assertEquals("missing.zip", GameActivity.UZipAsync("missing.zip", dest.getPath(), 2));
    }
}
