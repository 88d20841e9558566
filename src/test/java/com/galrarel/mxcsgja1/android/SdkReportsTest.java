package com.galrarel.mxcsgja1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import games.damo.gamekit.android.service.GameKitFirebaseMessagingService;
import games.damo.gamekit.android.utils.BaseGameKitEngine;
import games.damo.gamekit.android.utils.GameKitBridgeInitAFConversionDataListenerClosure;
import games.damo.gamekit.globals.Globals;
import games.damo.gamekit.manager.ServiceManager;
import games.damo.gamekit.tracking.NetworkDetectService;
import games.damo.gamekit.utils.HashKt;
import games.damo.gamekit.utils.ToolFunctionInterface;
import games.damo.gamekit.utils.Waitable;

import host.Start;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/** Product catalog, tracking (Mdata, sandbox logs), language, push token, ping, getters. */
@RunWith(RobolectricTestRunner.class)
public class SdkReportsTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    private static Start launch() throws Exception {
        Start app = new Start();
        app.launch("");
        for (int i = 0; i < 250 && Globals.INSTANCE.getRemoteGameConfig() == null; i++) app.perform("wait 20");
        return app;
    }

    /** The Mdata batches the server received, decrypted with the app's key (RC4: the key stream XOR the text). */
    static String mdataText() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.mdata_security_key);
        StringBuilder all = new StringBuilder();
        for (byte[] batch : GameServer.mdataBatches()) {
            byte[] stream = HashKt.rc4Hash(key, new String(new char[batch.length]));
            byte[] text = new byte[batch.length];
            for (int i = 0; i < batch.length; i++) text[i] = (byte) (batch[i] ^ stream[i]);
            all.append(new String(text, StandardCharsets.UTF_8)).append('\n');
        }
        return all.toString();
    }

    /** Runs the SDK's Mdata consumer until the server holds an event with that text (the timer runs it every 10 s too). */
    static boolean awaitMdata(Start app, String text) throws Exception {
        for (int i = 0; i < 60; i++) {
            if (mdataText().contains(text)) return true;
            ServiceManager.INSTANCE.getMdataService().startEventLogConsumer();
            app.perform("wait 250");
        }
        return false;
    }

    @Test
    public void productCatalogFromTheBillingStandIn() throws Exception {
        Start app = launch();
        app.perform("call FetchProductCatalog [\"{\\\"productIds\\\":[\\\"com.galrarel.mxcsgja1.gems60\\\",\\\"com.galrarel.mxcsgja1.monthcard\\\",\\\"nope\\\"]}\"]");
        String event = app.awaitUnity("sdk_get_productIds_success_event", 5000);
        assertNotNull(event);
        assertTrue(event, event.contains("\"com.galrarel.mxcsgja1.gems60\", \"name\":\"60 Gems\""));
        assertTrue(event, event.contains("Monthly Card"));
        assertFalse(event, event.contains("nope"));
        app.perform("call FetchProductCatalog [\"{\\\"ids\\\":[]}\"]");
        assertTrue(app.awaitUnity("game_exception_event", 1000).contains("No value for productIds"));
    }

    @Test
    public void trackedEventsReachTheMdataCollectorInEncryptedBatchesAndAreThenDeleted() throws Exception {
        Start app = launch();
        app.perform("call SdkSendData [\"{\\\"platform\\\":1,\\\"eventType\\\":\\\"tutorial_done\\\",\\\"args\\\":[{\\\"step\\\":3}]}\"]");
        app.perform("call Report [1, \"boss_killed\", \"boss:dragon,turns:7\"]");
        assertTrue(awaitMdata(app, "\"event\":\"tutorial_done\""));
        assertTrue(awaitMdata(app, "\"event\":\"boss_killed\""));
        String text = mdataText();
        assertTrue(text, text.contains("\"boss\":\"dragon\"") && text.contains("\"appid\":\"mxcsgja1\""));
        for (String batch : text.split("\n")) assertTrue(batch.split("\"event\":").length - 1 <= 30); // mdata_batch_post_size
        for (String key : Globals.INSTANCE.getGameEngine().getEventLogStorage().allKeys()) {
            assertFalse(Globals.INSTANCE.getGameEngine().getEventLogStorage().get(key).contains("boss_killed"));
        }
        Globals.INSTANCE.getRemoteGameConfig().setAdmobRevenueReportStep(0.5); // ads of 0.2 USD each: the step is reached at 0.6
        for (int i = 0; i < 3; i++) Globals.INSTANCE.getTrackingKit().logAdMobRevenue("USD", 200000F);
        assertTrue(awaitMdata(app, "\"event\":\"Ad_income_0.6\""));
        app.perform("call SdkSendData [\"{\\\"platform\\\":1}\"]");
        assertTrue(app.awaitUnity("game_exception_event", 1000).contains("eventType"));
    }

    @Test
    public void sandboxLogsWhenTheSandboxIsOn() throws Exception {
        Start app = launch();
        Globals.INSTANCE.setSandBox(true);
        try {
            app.perform("call Report [15, \"af_tutorial\", \"step:2\"]"); // 15: AppsFlyer
            for (int i = 0; i < 30; i++) app.perform("call GetChannelInfo"); // sandbox events, log lines: batches of 20 lines
            app.perform("wait 1500");
            String logs = GameServer.logs().toString();
            assertTrue(logs.contains("platform=appsflyer, event_name=af_tutorial"));
            assertTrue(logs.contains("event_name=get_sdk_channel_info"));
            assertTrue(logs.contains("level=DEBUG"));
            for (Object entry : GameServer.logs()) if (entry instanceof List) assertEquals(20, ((List<?>) entry).size()); // log lines in 20s
        } finally {
            Globals.INSTANCE.setSandBox(false);
        }
    }

    @Test
    public void pushTokenSubscribedAndSubscribedAgainOnLanguageChange() throws Exception {
        Start app = launch();
        Robolectric.buildService(GameKitFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "push-token-1")).create().startCommand(0, 1);
        String stored = "";
        for (int i = 0; i < 100 && !stored.contains("push-token-1"); i++) {
            app.perform("wait 50");
            stored = Globals.INSTANCE.getPersistent().get("remote_notification_subscribe");
        }
        assertTrue(stored, stored.contains("\"language\":\"zh\""));
        app.perform("call ChangeLanguage [\"KLINGON\"]"); // a name the SDK doesn't know: English
        for (int i = 0; i < 100 && !stored.contains("\"en\""); i++) {
            app.perform("wait 50");
            stored = Globals.INSTANCE.getPersistent().get("remote_notification_subscribe");
        }
        assertTrue(stored, stored.contains("\"device_token\":\"push-token-1\"") && stored.contains("\"language\":\"en\""));
    }

    @Test
    public void pingReportsRoundTripTimesNotTtls() throws Exception {
        launch();
        List<String> output = List.of(
                "PING 127.0.0.1 (127.0.0.1) 5(33) bytes of data.",
                "[1700000000.000001] 13 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.052 ms",
                "[1700000005.000001] 13 bytes from 127.0.0.1: icmp_seq=2 ttl=64 time=0.090 ms",
                "--- 127.0.0.1 ping statistics ---",
                "3 packets transmitted, 2 received, 33% packet loss, time 10012ms");
        BaseGameKitEngine engine = new BaseGameKitEngine() {
            @Override
            public ToolFunctionInterface getToolFunctions() {
                ToolFunctionInterface real = super.getToolFunctions();
                return new ToolFunctionInterface() {
                    public String md5(String s) { return real.md5(s); }
                    public byte[] rc4(String k, String s) { return real.rc4(k, s); }
                    public Waitable netPing(int count, String target, Function1<? super List<String>, Unit> callback) {
                        callback.invoke(output); // the device's ping command's output
                        return new Waitable();
                    }
                    public Waitable netTraceroute(String target, Function1<? super List<String>, Unit> callback) {
                        return real.netTraceroute(target, callback);
                    }
                };
            }
        };
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        new NetworkDetectService(engine).doPingDetection("127.0.0.1").then((Map<String, String> r) -> { result.set(r); return Unit.INSTANCE; });
        assertEquals("0.052", result.get().get("min"));
        assertEquals("0.09", result.get().get("max"));
        assertEquals("33%", result.get().get("packet_loss_rate"));
        assertEquals("3", result.get().get("times"));
        NetworkDetectService.PingResult none = new NetworkDetectService.PingResult();
        none.setLossCount(0); // the device's ping tool gave no result at all: no loss rate
        assertEquals("", none.getLoss());
    }

    @Test
    public void identityGettersGiveTheDeviceAndTheStoredModel() throws Exception {
        Start app = launch();
        String device = Globals.INSTANCE.getClientInfo().getDeviceId();
        assertFalse(device.isEmpty());
        assertTrue(((String) app.perform("call GetChannelInfo")).contains("deviceId = " + device));
        // an organic install's attribution has no ad group or media source: the channel is its status
        new GameKitBridgeInitAFConversionDataListenerClosure().onConversionDataSuccess(new java.util.HashMap<>(java.util.Map.of("af_status", "Organic")));
        assertTrue(((String) app.perform("call GetChannelInfo")).contains("adgroup = Organic"));
        assertEquals("{ IDFA=" + device + " }", app.perform("call GetIDFA"));
        assertEquals(device, app.perform("call GetUUID [1]"));
        assertNull(app.perform("call GetPlayer")); // nobody logged in yet
        assertEquals("PRODUCT", app.perform("call GetSdkModel"));
        app.perform("call SetSdkModel [\"DEBUG\"]");
        assertEquals("DEBUG", app.perform("call GetSdkModel"));
        assertEquals("game_sdk/sdk_login.png", app.perform("call get_sdk_image [1, 3]"));
        assertNull(app.perform("call get_sdk_image [1, 9]"));
    }
}
