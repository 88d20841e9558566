package games.damo.gamekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import games.damo.gamekit.android.activity.GameKitAccountInfoActivity;
import games.damo.gamekit.android.activity.GameKitFragmentBindActivity;
import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity;
import games.damo.gamekit.android.activity.GameKitPayHistoryActivity;
import games.damo.gamekit.android.activity.GameKitPersonalCenterActivity;
import games.damo.gamekit.android.activity.GameKitResetPasswordActivity;
import games.damo.gamekit.android.activity.GameKitSetPasswordActivity;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.globals.Globals;
import games.damo.gamekit.manager.CacheDataManager;

import host.Start;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

/** Player centre and account connections, floating entry, web pages and notices. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerCentreTest {
    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    /** Clicks a view (id or "text") as soon as it is shown. */
    static void click(Start app, String target) throws Exception {
        for (int i = 0; ; i++) {
            try {
                app.perform("click " + target);
                return;
            } catch (IllegalArgumentException notYet) {
                if (i > 200) {
                    java.util.List<java.util.List<String>> dialogs = new java.util.ArrayList<>();
                    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                        if (d.isShowing()) dialogs.add(texts(d.getWindow().getDecorView()));
                    throw new IllegalArgumentException(notYet.getMessage() + " on " + app.top().getClass().getSimpleName() + texts(app)
                            + (dialogs.isEmpty() ? "" : " under dialogs " + dialogs), notYet);
                }
                app.perform("wait 50");
            }
        }
    }

    static void await(Start app, Class<?> screen) throws Exception {
        for (int i = 0; i < 200 && !screen.isInstance(app.top()); i++) app.perform("wait 50");
        assertTrue(app.top().getClass().getSimpleName(), screen.isInstance(app.top()));
    }

    static void back(Start app) throws Exception {
        app.top().onBackPressed();
        app.perform("wait 100");
    }

    static View view(Start app, String id) {
        View root = app.top().getWindow().getDecorView();
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    static String text(Start app, String id) {
        return String.valueOf(((android.widget.TextView) view(app, id)).getText());
    }

    static boolean shown(Start app, String id) {
        View v = view(app, id);
        return v != null && v.isShown();
    }

    /** The visible texts of the top screen. */
    static java.util.List<String> texts(Start app) {
        return texts(app.top().getWindow().getDecorView());
    }

    static java.util.List<String> texts(View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (!v.isShown()) continue;
            if (v instanceof android.widget.TextView t && t.getText().length() > 0) out.add(t.getText().toString());
            if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) todo.add(g.getChildAt(i));
        }
        return out;
    }

    /** Clicks the row (the clickable view) that holds the text. */
    static void clickRow(Start app, String text) throws Exception {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(app.top().getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (v instanceof android.widget.TextView t && text.contentEquals(t.getText())) {
                while (!v.hasOnClickListeners()) v = (View) v.getParent();
                v.performClick();
                app.perform("wait 100");
                return;
            }
            if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) todo.add(g.getChildAt(i));
        }
        throw new AssertionError("no row " + text + " in " + texts(app));
    }

    /** Taps the link (a clickable span) with the text on the top screen. */
    static void clickLink(Start app, String link) throws Exception {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(app.top().getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            int at;
            if (v.isShown() && v instanceof android.widget.TextView t && t.getText() instanceof android.text.Spanned s && (at = s.toString().indexOf(link)) >= 0) {
                s.getSpans(at, at + link.length(), android.text.style.ClickableSpan.class)[0].onClick(t);
                app.perform("wait 100");
                return;
            }
            if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) todo.add(g.getChildAt(i));
        }
        throw new AssertionError("no link " + link + " in " + texts(app));
    }

    /** A new device player through quick play, the agreement and the connect notice answered. */
    static Start quickPlay() throws Exception {
        Globals.INSTANCE.clearPlayerWhenTokenInvalid(true);   // no last session
        GameServer.forgetDevices();
        Start app = new Start();
        app.launch("");
        CacheDataManager.INSTANCE.resetDataOnConnectSuccess(); // the login history this client kept goes with the forgotten devices
        app.perform("call SdkLogin [1]");
        await(app, GameKitFragmentLoginActivity.class);
        for (int i = 0; i < 100 && !texts(app).contains("Quick play") && !shown(app, "gamekit_login_select"); i++) app.perform("wait 50");
        if (texts(app).contains("Guest")) click(app, "gamekit_submit");        // the device's guest in the login history
        else {
            if (!texts(app).contains("Quick play")) click(app, "gamekit_login_select");
            click(app, "\"Quick play\"");
        }
        assertNotNull(app.awaitUnity("sdk_login_success_event", 10000));
        click(app, "\"Agree\"");
        for (int i = 0; i < 20; i++) {                          // the connect notice, shown once a week
            try { app.perform("click \"Continue playing\""); break; } catch (IllegalArgumentException notShown) { app.perform("wait 50"); }
        }
        return app;
    }

    /** Sends a code to the email or phone typed, then types the code (a wrong one first when asked) and submits. */
    static void code(Start app, String to, boolean wrongFirst) throws Exception {
        app.perform("click gamekit_code_send_text");
        String code = null;
        for (int i = 0; i < 100 && (code = GameServer.verificationCode(to)) == null; i++) app.perform("wait 50");
        assertNotNull(code);
        if (wrongFirst) {
            app.perform("type gamekit_input_code " + (code.equals("000000") ? "111111" : "000000"));
            app.perform("click gamekit_submit");
            app.perform("wait 800");
            assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        }
        app.perform("type gamekit_input_code " + code);
        app.perform("click gamekit_submit");
    }

    @Test
    public void a_playerCentreConnectsEmailChangesPasswordAndSwitches() throws Exception {
        Start app = quickPlay();
        app.perform("call CallSdk [\"SetGameRole\", 1, \"{\\\"roleID\\\":\\\"r1\\\",\\\"roleName\\\":\\\"Hero\\\",\\\"serverID\\\":\\\"s1\\\","
                + "\\\"serverName\\\":\\\"One\\\",\\\"serverType\\\":0,\\\"level\\\":1,\\\"vipLevel\\\":0,\\\"coins\\\":0}\"]");
        Player device = Globals.INSTANCE.getCurrentPlayer();
        app.perform("call ShowPlayerCenter");
        await(app, GameKitPersonalCenterActivity.class);
        assertEquals("ID:" + device.getPlayerId(), text(app, "gamekit_personal_text_uid"));
        assertEquals("One", text(app, "gamekit_personal_text_roleservername"));
        assertEquals("Hero", text(app, "gamekit_personal_text_rolename"));
        assertFalse(shown(app, "personalCenter_changePassword"));     // a device player has no password

        // account connections: every platform the config allows, none connected; connect the email
        click(app, "personalCenter_connect");
        await(app, GameKitAccountInfoActivity.class);
        for (int i = 0; i < 100 && !texts(app).contains("Email"); i++) app.perform("wait 50");
        clickRow(app, "Email");
        await(app, GameKitFragmentBindActivity.class);
        app.perform("type gamekit_input_email centre@example.com");
        code(app, "centre@example.com", true);
        await(app, GameKitSetPasswordActivity.class);
        app.perform("type gamekit_input_password secret12");
        app.perform("type gamekit_input_password_verify secret13");
        app.perform("click gamekit_submit");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        app.perform("type gamekit_input_password_verify secret12");
        app.perform("click gamekit_submit");
        await(app, GameKitAccountInfoActivity.class);
        for (int i = 0; i < 100 && !texts(app).contains("centre@example.com"); i++) app.perform("wait 50");
        assertTrue(texts(app).toString(), texts(app).contains("centre@example.com"));
        back(app);

        // change the password: a wrong old one first
        back(app);
        app.perform("call ShowPlayerCenter");
        await(app, GameKitPersonalCenterActivity.class);
        click(app, "personalCenter_changePassword");
        await(app, GameKitResetPasswordActivity.class);
        app.perform("type gamekit_old_password wrong12");
        app.perform("type gamekit_new_password secret34");
        app.perform("type gamekit_verify_password secret34");
        app.perform("click gamekit_submit");
        app.perform("wait 800");
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        app.perform("type gamekit_old_password secret12");
        app.perform("click gamekit_submit");
        await(app, GameKitPersonalCenterActivity.class);

        // switch from the centre
        click(app, "personalCenter_switch");
        await(app, GameKitFragmentLoginActivity.class);
        click(app, "gamekit_close");                          // stays the player it was
        app.perform("wait 300");
        assertEquals(device.getPlayerId(), Globals.INSTANCE.getCurrentPlayer().getPlayerId());

        // the game-style layouts, when the remote config asks for them
        GameKitBridge.INSTANCE.getRemoteConfig().setGameStyle(true);
        app.perform("call ShowPlayerCenter");
        await(app, GameKitPersonalCenterActivity.class);
        assertTrue(shown(app, "custom_bg"));
        assertEquals("ID:" + device.getPlayerId(), text(app, "gamekit_personal_text_uid"));
        Object[][] pages = {{"personalCenter_connect", GameKitAccountInfoActivity.class}, {"personalCenter_chargeHistory", GameKitPayHistoryActivity.class},
                {"personalCenter_changePassword", GameKitResetPasswordActivity.class}};
        for (Object[] page : pages) {
            click(app, (String) page[0]);
            await(app, (Class<?>) page[1]);
            assertTrue(shown(app, "custom_bg"));
            back(app);
        }
    }
}
