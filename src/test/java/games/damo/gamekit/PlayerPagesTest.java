package games.damo.gamekit;

import static games.damo.gamekit.PlayerCentreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import games.damo.gamekit.android.activity.GameKitPayHistoryActivity;
import games.damo.gamekit.android.activity.GameKitPersonalCenterActivity;
import games.damo.gamekit.android.activity.GameKitWebActivity;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.android.view.FloatingEntry;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.entities.RemoteGameConfig;
import games.damo.gamekit.globals.Globals;

import org.robolectric.shadows.ShadowToast;

import host.Start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** Floating entry, web pages and notices. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @Test
    public void floatingEntryWebPagesAndNotices() throws Exception {
        Start app = quickPlay();
        String playerId = Globals.INSTANCE.getCurrentPlayer().getPlayerId();
        // the floating entry: shown as the config allows, its first button opens the player centre, hidden on request
        java.lang.reflect.Field entry = FloatingEntry.class.getDeclaredField("view");
        entry.setAccessible(true);
        entry.set(FloatingEntry.INSTANCE, null);                  // the entry of an earlier test's launcher
        RemoteGameConfig config = GameKitBridge.INSTANCE.getRemoteConfig();
        config.setOgButtonAllowed(false);
        app.perform("call ShowFloatingEntry");
        app.perform("wait 100");
        assertEquals(null, entry.get(FloatingEntry.INSTANCE));
        config.setOgButtonAllowed(true);
        app.perform("call ShowFloatingEntry");
        app.perform("wait 100");
        View floating = FloatingEntry.INSTANCE.getView();
        assertTrue(floating.isShown());
        Class<?>[] screens = {GameKitPersonalCenterActivity.class, GameKitPayHistoryActivity.class, null, null, GameKitWebActivity.class};
        for (int b : new int[] {1, 2, 5}) {                         // player centre, pay history, customer service
            floating.findViewById(floating.getResources().getIdentifier("floatingActionButton" + b, "id", floating.getContext().getPackageName())).performClick();
            await(app, screens[b - 1]);
            back(app);
        }
        // dragged up to the left, the entry keeps its place (MMKV) for the next one shown
        View handle = floating.findViewById(floating.getResources().getIdentifier("floatingEntryView", "id", floating.getContext().getPackageName()));
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, -300, -100}, {MotionEvent.ACTION_UP, -300, -100}})
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        float kept = handle.getTranslationY();
        app.perform("call HideFloatingEntry");
        app.perform("wait 100");
        assertEquals(View.INVISIBLE, floating.getVisibility());
        entry.set(FloatingEntry.INSTANCE, null);
        app.perform("call ShowFloatingEntry");
        View again = FloatingEntry.INSTANCE.getView().findViewById(handle.getId());
        assertEquals(0f, again.getTranslationX(), 0.5f);
        assertEquals(kept, again.getTranslationY(), 0.5f);

        // customer service: the page reads the player's token and closes; the notices are fetched again
        GameServer.setUnreadMessages(playerId, 3);
        app.perform("call ShowCustomerService");
        await(app, GameKitWebActivity.class);
        assertEquals(Globals.INSTANCE.getCurrentPlayer().getPlayerToken(), BridgeWebView.pageCall("getPlayerToken", ""));
        ((BridgeWebView) view(app, "webView")).loadUrl("https://example.com/elsewhere");   // the page goes on to another site
        assertEquals("", BridgeWebView.pageCall("getPlayerToken", ""));
        BridgeWebView.pageCall("closeWebView", "");
        app.perform("wait 500");
        assertFalse(app.top() instanceof GameKitWebActivity);
        for (int i = 0; i < 100 && !"3".equals(app.perform("call ShowCustomerUnreadQuantity")); i++) app.perform("wait 50");
        assertEquals("3", app.perform("call ShowCustomerUnreadQuantity"));
        assertEquals("2", app.perform("call ShowSurveyList"));

        app.perform("call ShowFeedback");
        await(app, GameKitWebActivity.class);
        back(app);
        config.setSurveyAllowed(false);
        app.perform("call ShowSurvey [\"e1\"]");
        app.perform("wait 300");
        config.setSurveyAllowed(true);
        assertEquals("This feature is not available", ShadowToast.getTextOfLatestToast());
        app.perform("call ShowSurvey [\"e1\"]");
        await(app, GameKitWebActivity.class);
        back(app);

        // another player: the count is that player's
        Start next = quickPlay();
        next.perform("call ShowFloatingEntry");                   // a new launcher: the entry is shown in it
        assertSame(next.top(), FloatingEntry.INSTANCE.getView().getContext());
        Player other = Globals.INSTANCE.getCurrentPlayer();
        assertFalse(other.getPlayerId().equals(playerId));
        GameKitBridge.INSTANCE.getBaseGameKit().fetchNews();
        Thread.sleep(500);
        assertEquals(0, GameKitBridge.INSTANCE.getBaseGameKit().getTipsNumber());
    }
}
