package games.damo.gamekit;

import static games.damo.gamekit.PlayerCentreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import games.damo.gamekit.android.activity.GameKitFragmentBindActivity;
import games.damo.gamekit.android.activity.GameKitSetPasswordActivity;
import games.damo.gamekit.android.utils.DialogUtil;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.utils.PromiseInterface;

import kotlin.Unit;

import org.json.JSONObject;

import host.Start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** Account connections from Unity: platforms the config leaves off, phone with a password, social sign-in; the connect notice. */
@RunWith(RobolectricTestRunner.class)
public class PlayerConnectTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @Test
    public void unityConnectsPhoneWithPasswordAndFacebookThroughSignInRefusesPlatformsOff() throws Exception {
        Start app = quickPlay();
        // the connect notice stays up under the back key, until it is answered
        PromiseInterface<Unit> notice = DialogUtil.Companion.showConnectNotice();
        app.perform("wait 700");
        app.perform("key 4");
        click(app, "\"Continue playing\"");
        assertEquals(PromiseInterface.PromiseState.REJECTED, notice.getState());
        // a platform the config turns off
        GameKitBridge.INSTANCE.getRemoteConfig().setLineAllowed(false);
        app.perform("call ConnectPlatform [6]");
        assertEquals("sdk_connect_fb_fail_event#Don't support LINE", app.awaitUnity("sdk_connect_fb_fail_event", 5000));

        app.perform("call ConnectPlatform [2]");
        await(app, GameKitFragmentBindActivity.class);
        app.perform("type gamekit_country_code +1");
        app.perform("type gamekit_input_phone 2015550177");
        code(app, "+12015550177", false);
        await(app, GameKitSetPasswordActivity.class);
        app.perform("type gamekit_input_password secret12");
        app.perform("type gamekit_input_password_verify secret12");
        app.perform("click gamekit_submit");
        String phone = app.awaitUnity("sdk_connect_success_event", 10000);
        assertNotNull(phone);
        assertEquals("+12015550177", new JSONObject(phone.substring(phone.indexOf('#') + 1)).getString("phone"));

        // all platforms, as the config allows (Facebook only): its button signs in through the stand-in and connects
        GameKitBridge.INSTANCE.getRemoteConfig().setVkAllowed(false);
        GameKitBridge.INSTANCE.getRemoteConfig().setGoogleAllowed(false);
        app.perform("call Connect");
        await(app, GameKitFragmentBindActivity.class);
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));       // the server prints the connection
        try {
            click(app, "gamekit_platfrom_button");
            assertNotNull(app.awaitUnity("sdk_connect_success_event", 10000));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("connected facebook:"));

        // a new player's screen, none connected, under a second one that connects Google: back on it, Google is listed
        GameKitBridge.INSTANCE.getRemoteConfig().setGoogleAllowed(true);
        app = quickPlay();
        app.perform("call Connect");
        await(app, GameKitFragmentBindActivity.class);
        for (int i = 0; i < 100 && !shown(app, "gamekit_platfrom_button"); i++) app.perform("wait 50");
        assertFalse(shown(app, "gamekit_connected_parent"));
        app.perform("call ConnectPlatform [5]");
        assertNotNull(app.awaitUnity("sdk_connect_success_event", 10000));
        for (int i = 0; i < 100 && !shown(app, "gamekit_connected_parent"); i++) app.perform("wait 50");
        assertTrue(shown(app, "gamekit_connected_parent"));
    }
}
