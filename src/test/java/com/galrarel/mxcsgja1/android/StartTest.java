package com.galrarel.mxcsgja1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import abc.game.unity.GameActivity;

import com.galrarel.game.sdk.marsSdk;

import games.damo.gamekit.android.DamoApplication;
import games.damo.gamekit.android.utils.DisplayUtil;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.entities.RemoteGameConfig;

import host.Start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @Test
    public void appInitialisesTheSdkFromTheServerAndTheLauncherCreatesMarsSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DamoApplication);
        Start app = new Start();
        app.launch("");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(GameActivity.GetSDK(1) instanceof marsSdk);
        assertEquals("0", GameActivity.SdkState(1));

        // GameKitBridge.init → BaseGameKit.init: the remote config is fetched from the server (configurations.json)
        RemoteGameConfig config = null;
        for (int i = 0; i < 250 && (config = GameKitBridge.INSTANCE.getBaseGameKit().getRemoteGameConfig()) == null; i++) {
            app.perform("wait 20");
        }
        assertNotNull(config);
        assertTrue(config.getOgButtonAllowed());
        assertEquals(86400, config.getReloginDuration());
        assertTrue(DisplayUtil.Companion.getScreenWidth(RuntimeEnvironment.getApplication()) > 0);   // not an activity's context
    }
}
