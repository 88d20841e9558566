package games.damo.gamekit;

import static games.damo.gamekit.PlayerCentreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import com.velvanor.sdk.R;

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity;
import games.damo.gamekit.android.activity.GameKitLoginHistoryActivity;
import games.damo.gamekit.android.activity.GameKitSetPasswordActivity;
import games.damo.gamekit.android.activity.GameKitWebActivity;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.android.view.LoginView;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.entities.RevealedPlatform;
import games.damo.gamekit.globals.Globals;
import games.damo.gamekit.manager.CacheDataManager;
import games.damo.gamekit.manager.ReasonListener;
import games.damo.gamekit.reasons.PlayerTokenInvalidReason;

import host.Start;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Login, register and switch through the SDK's screens, the session's tokens, the prompts. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /** Player calls refused for their token (3002), as the SDK hears of them. */
    private static final AtomicInteger refused = new AtomicInteger();

    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
        ReasonListener.INSTANCE.getEvent().add(e -> {
            if (e.getReason() instanceof PlayerTokenInvalidReason) refused.incrementAndGet();
            return Unit.INSTANCE;
        });
    }

    private static JSONObject player(String event) throws Exception {
        assertNotNull(event);
        return new JSONObject(event.substring(event.indexOf('#') + 1));
    }

    @Test
    public void a_phoneCodeLoginSetsPasswordEmailRegistersAndSwitchUsesHistory() throws Exception {
        Globals.INSTANCE.setCurrentPlayer(null);
        Start app = new Start();
        app.launch("");
        // a login screen that Android restores in a new process (no showLogin in it): its sign-in comes back cancelled
        ActivityController<GameKitFragmentLoginActivity> restored = Robolectric.buildActivity(GameKitFragmentLoginActivity.class,
                new Intent().putExtra("showType", "login").putExtra("platformType", RevealedPlatform.GOOGLE.ordinal())).setup();
        shadowOf(restored.get()).receiveResult(shadowOf(restored.get()).getNextStartedActivityForResult().intent, 201, null);
        assertTrue(restored.get().isFinishing());
        app.perform("call SdkLogin [1]");
        await(app, GameKitFragmentLoginActivity.class);
        app.top().recreate();                                                                 // turned: one login form
        app.perform("wait 100");
        assertEquals(1, ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().size());
        click(app, "\"Register with phone\"");
        clickLink(app, "Privacy Policy");                                                    // the agreement's link
        await(app, GameKitWebActivity.class);
        assertTrue(texts(app).contains("Privacy Policy"));
        back(app);
        app.perform("type gamekit_country_code +1");
        app.perform("type gamekit_input_phone 2015550123");
        app.perform("click gamekit_code_send_text");
        app.perform("wait 500");
        String code = GameServer.verificationCode("+12015550123");
        assertNotNull(code);
        LoginView form = new LoginView(app.top());                                            // LoginView's phone registration
        form.setUIType(LoginView.BehaviorType.REGISTER, LoginView.PlatformType.PHONE_CODE);
        app.perform("wait 300");
        ((TextView) form.findViewById(R.id.gamekit_country_code)).setText("+1");
        ((TextView) form.findViewById(R.id.gamekit_input_phone)).setText("2015550124");
        form.findViewById(R.id.gamekit_code_send_text).performClick();
        for (int i = 0; i < 100 && GameServer.verificationCode("+12015550124") == null; i++) app.perform("wait 50");
        assertNotNull(GameServer.verificationCode("+12015550124"));
        app.perform("click gamekit_register_checkbox");
        app.perform("type gamekit_input_code " + (code.equals("000000") ? "111111" : "000000"));   // a wrong code
        app.perform("click gamekit_submit");
        app.perform("wait 800");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        app.perform("type gamekit_input_code " + code);
        app.perform("click gamekit_submit");
        for (int i = 0; i < 100 && !(app.top() instanceof GameKitSetPasswordActivity); i++) app.perform("wait 50");
        assertTrue(app.top() instanceof GameKitSetPasswordActivity);                       // should_set_pwd
        app.perform("type gamekit_input_password secret12");
        app.perform("type gamekit_input_password_verify secret12");
        app.perform("click gamekit_submit");
        JSONObject phonePlayer = player(app.awaitUnity("sdk_login_success_event", 10000));
        assertEquals("+12015550123", phonePlayer.getString("phone"));
        click(app, "\"Agree\"");                                                              // privacy agreement

        // switch: one history → the login screens; register by email there (a short password first)
        app.perform("call SdkSwitchAccount [1]");
        click(app, "gamekit_next");                                                           // the email form
        click(app, "gamekit_register");
        app.perform("type gamekit_input_email switch@example.com");
        app.perform("type gamekit_input_password 123");
        app.perform("click gamekit_register_checkbox");
        app.perform("click gamekit_submit");
        assertEquals("The password must have 6 to 20 characters", ShadowToast.getTextOfLatestToast());
        app.perform("type gamekit_input_password secret12");
        app.perform("click gamekit_submit");
        JSONObject emailPlayer = player(app.awaitUnity("sdk_switch_success_event", 10000));
        // Unity hears of it before the screen has closed and let the next prompt in: a person taps on after that
        for (int i = 0; i < 100 && app.top() instanceof GameKitFragmentLoginActivity; i++) app.perform("wait 50");
        assertEquals("switch@example.com", emailPlayer.getString("email"));
        assertFalse(emailPlayer.getString("playerId").equals(phonePlayer.getString("playerId")));

        // switch again: two histories → the history screen; closing it leaves the player as it was
        app.perform("call SdkSwitchAccount [1]");
        click(app, "gamekit_close");
        app.perform("wait 300");
        assertFalse(app.top() instanceof GameKitFragmentLoginActivity);
        assertEquals(emailPlayer.getString("playerId"), GameKitBridge.INSTANCE.getBaseGameKit().getCurrentPlayer().getPlayerId());

        // the login history screen, turned as it fetches the list again (the cache emptied, as a connect does): each of
        // the two accounts listed once
        ActivityController<GameKitLoginHistoryActivity> history = Robolectric.buildActivity(GameKitLoginHistoryActivity.class).setup();
        IntSupplier listed = () -> ((RecyclerView) history.get().findViewById(com.velvanor.sdk.R.id.gamekit_login_history_layout)).getAdapter().getItemCount();
        for (int i = 0; i < 100 && listed.getAsInt() == 0; i++) app.perform("wait 50");
        CacheDataManager.INSTANCE.resetDataOnConnectSuccess();
        history.recreate();
        for (int i = 0; i < 100 && CacheDataManager.INSTANCE.getLoginHistory().length == 0; i++) app.perform("wait 50");
        app.perform("wait 100");
        assertEquals(2, listed.getAsInt());
    }

    @Test
    public void b_lastSessionHistoryLoginThenExpiredTokensRefreshOrPromptALogin() throws Exception {
        Globals.INSTANCE.setCurrentPlayer(null);   // a new start: the SDK's state lives on between the tests
        int before = refused.get();
        Start app = new Start();
        app.launch("");
        // the start's reload asks for the connections before anyone logs in and is refused: a login that finished
        // before that answer came would take it for its own token's end (ReasonListener), so the login waits for it
        for (int i = 0; i < 200 && refused.get() == before; i++) app.perform("wait 20");
        // the last session's refresh token (a's email player) logs in without a screen
        assertFalse(Globals.INSTANCE.getShouldQuickLogin());
        app.perform("call SdkLogin [1]");
        JSONObject last = player(app.awaitUnity("sdk_login_success_event", 10000));
        assertEquals("switch@example.com", last.getString("email"));
        assertFalse(app.top() instanceof GameKitFragmentLoginActivity);

        // without a session: the login history offers the last account; a wrong password first (1002)
        Globals.INSTANCE.clearPlayerWhenTokenInvalid(true);
        GameServer.setPlayerTokenSeconds(2);
        app.perform("call SdkLogin [1]");
        click(app, "gamekit_submit");
        app.perform("type gamekit_input_password wrong12");
        app.perform("click gamekit_submit");
        app.perform("wait 800");
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        app.perform("type gamekit_input_password secret12");
        app.perform("click gamekit_submit");
        JSONObject first = player(app.awaitUnity("sdk_login_success_event", 10000));
        assertEquals(last.getString("playerId"), first.getString("playerId"));
        GameServer.setPlayerTokenSeconds(2 * 24 * 3600);
        Thread.sleep(2500);
        // the player token has expired: the login takes the stored refresh token, without a screen
        app.perform("call SdkLogin [1]");
        JSONObject refreshed = player(app.awaitUnity("sdk_login_success_event", 10000));
        assertEquals(first.getString("playerId"), refreshed.getString("playerId"));
        assertFalse(first.getString("playerToken").equals(refreshed.getString("playerToken")));

        // the server ends the token: a player call is refused (3002) → ReasonListener → token-expired prompt → login
        GameServer.expirePlayerTokens();
        app.perform("call CallSdk [\"SetGameRole\", 1, \"{\\\"roleID\\\":\\\"r1\\\",\\\"roleName\\\":\\\"Hero\\\",\\\"serverID\\\":\\\"s1\\\","
                + "\\\"serverName\\\":\\\"One\\\",\\\"serverType\\\":0,\\\"level\\\":1,\\\"vipLevel\\\":0,\\\"coins\\\":0}\"]");
        click(app, "\"Log in now\"");
        Player now = null;
        for (int i = 0; i < 100 && ((now = Globals.INSTANCE.getCurrentPlayer()) == null || now.getPlayerToken().equals(refreshed.getString("playerToken"))); i++) {
            app.perform("wait 50");
        }
        assertNotNull(now);
        assertFalse(now.getPlayerToken().equals(refreshed.getString("playerToken")));   // a new session, same player
        assertEquals(first.getString("playerId"), now.getPlayerId());
    }
}
