package com.galrarel.mxcsgja1.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;

import games.damo.gamekit.android.activity.GameKitFragmentLoginActivity;
import games.damo.gamekit.android.activity.GameKitPaymentChannelActivity;
import games.damo.gamekit.android.activity.GameKitWebActivity;
import games.damo.gamekit.android.utils.GameKitBridge;
import games.damo.gamekit.entities.JSON;
import games.damo.gamekit.globals.Globals;
import games.damo.gamekit.manager.ServiceManager;
import games.damo.gamekit.payment.OrderDeliveryStatusHandler;
import games.damo.gamekit.payment.PaymentServiceVerifyGooglePlayOrderClosure;
import games.damo.gamekit.payment.entities.DeliveryStatus;
import games.damo.gamekit.payment.entities.PayOrder;
import games.damo.gamekit.payment.entities.PurchaseStatus;
import games.damo.gamekit.payment.entities.VerifyStatus;
import games.damo.gamekit.utils.Promise;

import host.Start;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlinx.serialization.json.JsonElement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The game role and purchases (Unity's SetGameRole, SdkPay in both forms) through the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String ROLE = "call SetGameRole [\"{\\\"roleID\\\":\\\"r1\\\",\\\"roleName\\\":\\\"Ann\\\",\\\"serverID\\\":\\\"s1\\\","
            + "\\\"serverName\\\":\\\"One\\\",\\\"serverType\\\":2,\\\"level\\\":%d,\\\"vipLevel\\\":%d,\\\"coins\\\":50}\"]";
    private Start app;

    @BeforeClass
    public static void server() throws Exception {
        GameServer.start();
    }

    @Before
    public void loggedOut() throws Exception {
        Globals.INSTANCE.setCurrentPlayer(null); // the SDK's state outlives a test's application
        Globals.INSTANCE.setCurrentGameRole(null);
        app = new Start();
        app.launch("");
        for (int i = 0; i < 250 && Globals.INSTANCE.getRemoteGameConfig() == null; i++) app.perform("wait 20");
    }

    /** A player: by quick play on the SDK's login screen, or from the last session's token. */
    private void login() throws Exception {
        app.perform("call SdkLogin [1]");
        for (int i = 0; i < 250 && !(app.top() instanceof GameKitFragmentLoginActivity) && Globals.INSTANCE.getCurrentPlayer() == null; i++) {
            app.perform("wait 20");
        }
        if (app.top() instanceof GameKitFragmentLoginActivity) app.perform("click \"Quick play\"");
        assertNotNull(app.awaitUnity("sdk_login_success_event", 10000));
        answerIfAsked("Agree"); // a new player's prompts after the login: the agreement, the connect notice
        answerIfAsked("Continue playing");
    }

    private void answerIfAsked(String button) throws Exception {
        for (int i = 0; i < 40; i++) {
            try {
                app.perform("click \"" + button + "\"");
                return;
            } catch (IllegalArgumentException notShown) {
                app.perform("wait 50");
            }
        }
    }

    /** A person taps a row of a list: the row around the text. */
    private void tapRow(String text) throws Exception {
        ArrayList<View> views = new ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) views.get(0).getParent()).performClick();
        app.perform("wait 50");
    }

    @Test
    public void verificationCodesDeliveryStatusAndStoredOrders() {
        Promise<Unit> any = new Promise<>();
        assertEquals(VerifyStatus.SUCCESS, PaymentServiceVerifyGooglePlayOrderClosure.INSTANCE.invoke(any, json("{\"code\":\"1000000\"}")));
        assertEquals(VerifyStatus.COULD_RETRY, PaymentServiceVerifyGooglePlayOrderClosure.INSTANCE.invoke(any, json("{\"code\":\"1000100\"}")));
        assertEquals(VerifyStatus.FAILED, PaymentServiceVerifyGooglePlayOrderClosure.INSTANCE.invoke(any, json("{\"code\":\"1000001\"}")));
        PayOrder order = new PayOrder("GK1");
        assertEquals(DeliveryStatus.SUCCESS, new OrderDeliveryStatusHandler(order).invoke(any, json("{\"result\":\"sent\"}")).getDeliveryStatus());
        assertEquals(DeliveryStatus.FAILED, new OrderDeliveryStatusHandler(order).invoke(any, json("{\"result\":\"fail\"}")).getDeliveryStatus());
        assertEquals(DeliveryStatus.PENDING, new OrderDeliveryStatusHandler(order).invoke(any, json("{\"result\":\"PENDING\"}")).getDeliveryStatus());
        order.setAuditPeriodOrder(true); // an order kept in the payment order storage reads back as it was saved
        order.setOriginalJson("{\"orderId\":\"GPA.1\"}");
        order.getPaymentPackage().setAmountId("a60");
        PayOrder stored = new PayOrder(json(order.toString()));
        assertTrue(stored.isAuditPeriodOrder());
        assertEquals(order.getOriginalJson(), stored.getOriginalJson());
        assertEquals("a60", stored.getPaymentPackage().getAmountId());
    }

    private static JsonElement json(String s) {
        return JSON.StableJSON.INSTANCE.parseJson(s);
    }

    @Test
    public void gameRoleSavedAndLevelChangesTracked() throws Exception {
        login();
        String id = Globals.INSTANCE.getCurrentPlayer().getPlayerId();
        assertTrue(((String) app.perform("call GetPlayer")).contains("\"playerId\":\"" + id + "\""));
        app.perform(String.format(ROLE, 3, 1));
        app.perform(String.format(ROLE, 4, 2));
        assertEquals("r1", GameKitBridge.INSTANCE.getCurrentGameRole().getRoleID());
        assertTrue(SdkReportsTest.awaitMdata(app, "\"event\":\"sdk_level_up\",\"params\":{\"level\":\"4\",\"old_level\":\"3\""));
        assertTrue(SdkReportsTest.awaitMdata(app, "\"event\":\"sdk_vip_level_up\""));
        assertTrue(SdkReportsTest.awaitMdata(app, "\"event\":\"sdk_update_role\""));
        app.perform("call SetGameRole [\"{\\\"roleID\\\":\\\"r2\\\"}\"]");
        assertTrue(app.awaitUnity("game_exception_event", 1000).contains("No value for roleName"));
        assertEquals("r1", GameKitBridge.INSTANCE.getCurrentGameRole().getRoleID());
    }

    @Test
    public void payingNeedsARoleAndAPlayer() throws Exception {
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems60\", \"cp-1\"]");
        assertEquals("sdk_pay_fail_event#currentGameRole is null", app.awaitUnity("sdk_pay_fail_event", 2000));
        app.perform(String.format(ROLE, 3, 1));
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems60\", \"cp-1\"]");
        assertEquals("sdk_pay_fail_event#Purchase failed for current player is empty", app.awaitUnity("sdk_pay_fail_event", 5000));
    }

    @Test
    public void unpaidPurchaseFailsAndAPaidOneIsVerifiedConsumedAndDelivered() throws Exception {
        login();
        app.perform(String.format(ROLE, 3, 1));
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems60\", \"cp-1\"]");
        assertEquals("sdk_pay_fail_event#FAILED", app.awaitUnity("sdk_pay_fail_event", 10000));
        assertNotNull(app.awaitUnity("sdk_pay_cancel_event", 1000)); // marsSdk's last word on every purchase

        BillingClient.setNextPurchasePaid(true);
        app.perform("call SdkPay [1, \"{\\\"price\\\":1,\\\"num\\\":1,\\\"productName\\\":\\\"com.galrarel.mxcsgja1.gems60\\\","
                + "\\\"customInfo\\\":\\\"cp-2\\\",\\\"severId\\\":\\\"s1\\\"}\"]"); // GameActivity's form
        String paid = app.awaitUnity("sdk_pay_success_event", 15000);
        assertNotNull(paid);
        JSONObject result = new JSONObject(paid.substring(paid.indexOf('#') + 1));
        assertEquals("com.galrarel.mxcsgja1.gems60", result.getString("productId"));
        assertTrue(result.getString("channelOrderId").startsWith("GPA."));

        AtomicReference<PayOrder[]> orders = new AtomicReference<>();
        GameKitBridge.INSTANCE.getBaseGameKit().getHistoryOrders().then((PayOrder[] o) -> { orders.set(o); return Unit.INSTANCE; });
        for (int i = 0; i < 100 && orders.get() == null; i++) app.perform("wait 20");
        PayOrder order = orders.get()[0];
        assertEquals(result.getString("orderId"), order.getOrderId());
        assertEquals(PurchaseStatus.PURCHASED, order.getChannelPurchaseStatus());
        assertEquals(DeliveryStatus.SUCCESS, order.getDeliveryStatus());
        // the player centre's pay history lists it; its order id copied
        app.perform("call ShowPlayerCenter");
        app.perform("click personalCenter_chargeHistory");
        for (int i = 0; i < 100; i++) {                     // once the orders came: the newest row is open
            try { app.perform("click gamekit_pay_copy"); break; } catch (IllegalArgumentException notYet) { app.perform("wait 50"); }
        }
        ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.getOrderId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // consumed after delivery: buying it again is a new purchase, not the old one found unfinished
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems60\", \"cp-3\"]");
        assertEquals("sdk_pay_fail_event#FAILED", app.awaitUnity("sdk_pay_fail_event", 10000));
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.not_on_sale\", \"cp-4\"]");
        assertEquals("sdk_pay_fail_event#ChannelList is Empty", app.awaitUnity("sdk_pay_fail_event", 10000));

        // a cached order found by its store order id (not a newer one of that product), which the store calls unpaid:
        // verified as failed (1000001), no revenue reported
        PayOrder newer = new PayOrder(json(order.toString()));
        newer.setOrderId("GK-newer");
        newer.setChannelOrderId("GPA.newer");
        newer.setCreatedTime(order.getCreatedTime() + 60);
        for (PayOrder o : new PayOrder[] {order, newer}) Globals.INSTANCE.getGameEngine().getPaymentOrderStorage().set(o.getPersistentKey(), o.toString());
        PayOrder unpaid = new PayOrder(json(order.toString()));
        unpaid.setOrderId("");
        unpaid.setOriginalJson("{\"purchaseState\":1}");
        AppsFlyerLib.events.clear();
        AtomicReference<VerifyStatus> verified = new AtomicReference<>();
        ServiceManager.INSTANCE.getPaymentService().doVerifyOrder(unpaid).then((VerifyStatus s) -> { verified.set(s); return Unit.INSTANCE; });
        for (int i = 0; i < 100 && verified.get() == null; i++) app.perform("wait 20");
        assertEquals(order.getOrderId(), unpaid.getOrderId());
        assertEquals(VerifyStatus.FAILED, verified.get());
        assertFalse(AppsFlyerLib.events.toString(), AppsFlyerLib.events.toString().contains("af_purchase"));
    }

    @Test
    public void aChoiceOfChannelsAndTheWebPayPage() throws Exception {
        login();
        app.perform(String.format(ROLE, 3, 1));
        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems300\", \"cp-5\"]");
        for (int i = 0; i < 250 && !(app.top() instanceof GameKitPaymentChannelActivity); i++) app.perform("wait 20");
        app.perform("click gamekit_close");
        assertEquals("sdk_pay_fail_event#User cancel", app.awaitUnity("sdk_pay_fail_event", 5000));

        app.perform("call SdkPay [1, \"com.galrarel.mxcsgja1.gems300\", \"cp-6\"]");
        for (int i = 0; i < 250 && !(app.top() instanceof GameKitPaymentChannelActivity); i++) app.perform("wait 20");
        tapRow("web_pay");
        for (int i = 0; i < 250 && !(app.top() instanceof GameKitWebActivity); i++) app.perform("wait 20");
        assertTrue(app.top().getIntent().getDataString() + app.top().getIntent().getExtras(),
                String.valueOf(app.top().getIntent().getExtras()).contains("/payment/web-pay?oid=GK"));
        app.top().onBackPressed(); // the person closes the page; the server delivers on its pay notice
        String event = app.awaitUnity("sdk_pay_success_event", 5000);
        assertNotNull(event);
        assertTrue(event, event.contains("\"orderId\":\"GK"));
    }
}
