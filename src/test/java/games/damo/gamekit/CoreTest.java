package games.damo.gamekit;

import static org.junit.Assert.*;

import games.damo.gamekit.entities.AntiAddiction;
import games.damo.gamekit.entities.JSON;
import games.damo.gamekit.entities.Player;
import games.damo.gamekit.entities.PlayerToken;
import games.damo.gamekit.entities.RefreshToken;
import games.damo.gamekit.entities.RemoteGameConfig;
import games.damo.gamekit.entities.RevealedPlatform;
import games.damo.gamekit.entities.SocialPlatform;
import games.damo.gamekit.events.EventHub;
import games.damo.gamekit.globals.Globals;
import games.damo.gamekit.http.RestfulHttpRequest;
import games.damo.gamekit.http.RestfulHttpResponse;
import games.damo.gamekit.manager.UdpResponsePromise;
import games.damo.gamekit.payment.entities.DeliveryStatus;
import games.damo.gamekit.payment.entities.PayChannelType;
import games.damo.gamekit.payment.entities.PayOrder;
import games.damo.gamekit.payment.entities.PurchaseStatus;
import games.damo.gamekit.reasons.CredentialMismatchReason;
import games.damo.gamekit.reasons.NetworkErrorReason;
import games.damo.gamekit.utils.HashKt;
import games.damo.gamekit.utils.Promise;
import games.damo.gamekit.utils.PromiseInterface;
import games.damo.gamekit.utils.PromiseInterface.PromiseState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlinx.serialization.json.JsonElement;
import org.junit.Test;

/** The core's foundations: the promise rules, events, hashes, the reply parsers and token expiry. */
public class CoreTest {

    private static JsonElement json(String s) {
        return JSON.StableJSON.INSTANCE.parseJson(s);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void thenOtherwiseEventuallyRunInOrderOnceSettled() {
        List<String> seen = new ArrayList<>();
        Promise<Integer> source = new Promise<>();
        PromiseInterface<Integer> doubled = source.then((Integer v) -> v * 2);
        doubled.then((Integer v) -> { seen.add("then " + v); return Unit.INSTANCE; })
            .otherwise((Throwable e) -> { seen.add("otherwise"); return Unit.INSTANCE; })
            .eventually(() -> { seen.add("eventually"); return Unit.INSTANCE; });
        assertTrue(seen.isEmpty());
        source.resolve(21);
        source.resolve(1); // settled once
        source.reject(new Throwable("late"));
        assertEquals(List.of("then 42", "eventually"), seen);
        assertEquals(PromiseState.FULFILLED, doubled.getState());
        // callbacks added after settling run at once
        doubled.then((Integer v) -> { seen.add("late " + v); return Unit.INSTANCE; });
        assertEquals("late 42", seen.get(2));
    }

    @Test
    public void rejectionPassesThroughThenAndThrowsReject() {
        AtomicReference<Throwable> caught = new AtomicReference<>();
        Throwable reason = new Throwable("no");
        Promise.Companion.<Integer>rejectedPromise(reason)
            .then((Integer v) -> v + 1)
            .otherwise((PromiseInterface<Integer> p, Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertSame(reason, caught.get());

        IllegalStateException thrown = new IllegalStateException("in callback");
        PromiseInterface<Integer> failed = Promise.Companion.resolvedPromise(1).then((Integer v) -> { throw thrown; });
        assertEquals(PromiseState.REJECTED, failed.getState());
        failed.otherwise((Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertSame(thrown, caught.get());

        // the Rejectable a then callback gets rejects the derived promise
        Promise<String> source = new Promise<>((resolve, reject) -> { resolve.invoke("x"); return Unit.INSTANCE; });
        PromiseInterface<Unit> derived = source.then((r, v) -> { r.reject(new Throwable(v)); return Unit.INSTANCE; });
        assertEquals(PromiseState.REJECTED, derived.getState());
    }

    @Test
    public void takeDelegationForwardsValueAndError() {
        Promise<String> source = new Promise<>();
        Promise<String> target = new Promise<>();
        source.takeDelegation(target);
        assertEquals(PromiseState.PENDING, target.getState());
        source.resolve("player");
        AtomicReference<String> got = new AtomicReference<>();
        target.then((String v) -> { got.set(v); return Unit.INSTANCE; });
        assertEquals("player", got.get());

        Promise<String> failing = new Promise<>();
        Promise<String> target2 = new Promise<>();
        failing.then(target2); // the same forwarding
        failing.reject(new Throwable("closed"));
        assertEquals(PromiseState.REJECTED, target2.getState());
    }

    @Test
    public void promisePoolResolvesWhenAllDoAndRejectsOnFirstFailure() {
        Promise<Unit> a = new Promise<>();
        Promise<Unit> b = new Promise<>();
        PromiseInterface<Unit> all = new PromisePool(() -> a, () -> b).start();
        a.resolve(Unit.INSTANCE);
        assertEquals(PromiseState.PENDING, all.getState());
        b.resolve(Unit.INSTANCE);
        assertEquals(PromiseState.FULFILLED, all.getState());

        Promise<Unit> c = new Promise<>();
        Promise<Unit> d = new Promise<>();
        PromiseInterface<Unit> some = new PromisePool(() -> c, () -> d).start();
        Throwable first = new Throwable("first");
        d.reject(first);
        c.reject(new Throwable("second"));
        AtomicReference<Throwable> caught = new AtomicReference<>();
        some.otherwise((Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertSame(first, caught.get());
    }

    @Test
    public void eventHubDeliversToEveryHandler() {
        EventHub<String> hub = new EventHub<>();
        List<String> seen = new ArrayList<>();
        hub.then(e -> { seen.add("a " + e); return Unit.INSTANCE; });
        hub.then(e -> { throw new RuntimeException("a failing handler does not stop the others"); });
        hub.then(e -> { seen.add("b " + e); return Unit.INSTANCE; });
        hub.notify("switched");
        assertEquals(List.of("a switched", "b switched"), seen);
    }

    @Test
    public void md5AndRc4MatchKnownVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashKt.md5Hash("abc"));
        assertArrayEquals(hex("BBF316E8D940AF0AD3"), HashKt.rc4Hash("Key", "Plaintext"));
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void playerAndAntiAddictionFromLoginReply() {
        int exp = now() + 3 * 86400;
        Player player = new Player(json("{\"result\":{\"player_id\":\"p1\",\"username\":\"ann\",\"uuid\":\"u1\","
            + "\"email\":\"a@b.cd\",\"revealed_platform\":\"email\",\"should_set_pwd\":\"Y\",\"is_email_verified\":1,"
            + "\"player_token\":\"pt\",\"player_token_exp\":" + exp + ",\"refresh_token\":\"rt\",\"refresh_token_exp\":" + exp + ","
            + "\"anti_addiction\":{\"is_social_identified\":false,\"age\":15,\"left_active_time_duration\":3600}}}"));
        assertEquals("p1", player.getPlayerId());
        assertEquals(RevealedPlatform.EMAIL, player.getPlatform());
        assertEquals(SocialPlatform.INSTAGRAM, SocialPlatform.Companion.getEnumByValue("instagram", SocialPlatform.FACEBOOK));
        assertTrue(player.getShouldSetPassword());
        assertTrue(player.isEmailVerified());
        assertEquals("pt", player.getPlayerToken());
        assertEquals("rt", player.getRefreshToken());
        assertFalse(player.isExpired());
        AntiAddiction anti = player.getAntiAddiction();
        assertFalse(anti.isSocialIdentified());
        assertEquals(15, anti.getAge());
        assertEquals(3600, anti.getLeftActiveTimeDuration());

        try {
            new Player(json("{\"code\":0}"));
            fail("a reply without result is no player");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void payOrderFromServerReply() {
        PayOrder order = new PayOrder(json("{\"order_id\":\"o-7\",\"pay_status\":\"settled\",\"send_status\":\"SUCCESS\","
            + "\"channelType\":\"google\",\"local_price\":4.99,\"created_time\":1700000000,\"audit\":\"true\","
            + "\"channelPayLoad\":{\"player_id\":\"p1\",\"role_id\":\"r1\",\"server_id\":\"s1\"}}"));
        assertEquals("o-7", order.getOrderId());
        assertEquals(PurchaseStatus.PURCHASED, order.getChannelPurchaseStatus());
        assertEquals(DeliveryStatus.SUCCESS, order.getDeliveryStatus());
        assertEquals(PayChannelType.GOOGLE, order.getChannelType());
        assertEquals(4.99, order.getLocalPrice(), 1e-9);
        assertEquals(1700000000, order.getCreatedTime());
        assertTrue(order.isAuditPeriodOrder());
        assertEquals("s1", order.getChannelPayLoad().getServerId());
        assertEquals(PurchaseStatus.PENDING, new PayOrder(json("{\"order_id\":\"o-8\"}")).getChannelPurchaseStatus());
    }

    @Test
    public void remoteGameConfigFromResultWithDefaultsForMissingKeys() {
        RemoteGameConfig config = new RemoteGameConfig(json("{\"result\":{\"login_history_allowed\":false,"
            + "\"charge_allowed\":1,\"mdata_batch_post_size\":10,\"facebook_allowed\":\"YES\","
            + "\"anti_addiction\":{\"is_available\":true,\"force_offline_notice_before\":120,"
            + "\"identified_user_rules\":[{\"from_age\":8,\"to_age\":16}]},"
            + "\"network_detect_ping\":{\"count\":3,\"target_list\":[\"a.example\",\"b.example\"]}}}"));
        assertFalse(config.getLoginHistoryAllowed());
        assertTrue(config.getChargeAllowed());
        assertEquals(10, config.getMdataBatchPostSize());
        assertTrue(config.getFacebookAllowed());
        assertFalse(config.getGoogleAllowed());
        assertTrue(config.getAntiAddictionConfig().isAvailable());
        assertEquals(120, config.getAntiAddictionConfig().getPreForceNotice());
        assertEquals(8, config.getAntiAddictionConfig().getIdentifiedUserRuleByAge(12).getFromAge());
        assertNull(config.getAntiAddictionConfig().getIdentifiedUserRuleByAge(16));
        AntiAddiction anti = new AntiAddiction();
        anti.setAge(8); // the rule's first age
        Globals.INSTANCE.setRemoteGameConfig(config);
        assertEquals(8, anti.getIdentifiedUserRule().getFromAge());
        Globals.INSTANCE.setRemoteGameConfig(null);
        assertEquals(List.of("a.example", "b.example"), config.getNetworkDetectPingConfig().getTargetList());
        assertTrue(new RemoteGameConfig().getEmailAllowed());
    }

    @Test
    public void tokenExpiry() {
        assertTrue(new PlayerToken("", now() + 600).isExpired());
        assertFalse(new PlayerToken("t", now() + 600).isExpired());
        assertTrue(new PlayerToken("t", now() - 1).isExpired());
        // a refresh token counts as expired a day before its end (outside the sandbox)
        assertFalse(new RefreshToken("r", now() + 2 * 86400).isExpired());
        assertTrue(new RefreshToken("r", now() + 3600).isExpired());
        assertTrue(new RefreshToken("", now() + 2 * 86400).isExpired());
    }

    @Test
    public void queryParametersEncodedInTheUri() {
        RestfulHttpRequest request = new RestfulHttpRequest();
        request.setHost("example.com");
        request.setPath("/find");
        request.parameterBuilder(b -> { b.add("name", "Ann & Bo=1"); return Unit.INSTANCE; });
        assertEquals("https://example.com/find?name=Ann+%26+Bo%3D1&", request.getUri());
    }

    @Test
    public void udpErrorRepliesBecomeReasons() {
        UdpResponsePromise ok = new UdpResponsePromise(null);
        ok.handleResponse(new RestfulHttpResponse(200, "{\"result\":{\"x\":1}}"));
        assertEquals(PromiseState.FULFILLED, ok.getState());

        AtomicReference<Throwable> caught = new AtomicReference<>();
        UdpResponsePromise wrong = new UdpResponsePromise(null);
        wrong.handleResponse(new RestfulHttpResponse(200, "{\"code\":1002,\"message\":\"wrong password\"}"));
        wrong.otherwise((Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertTrue(caught.get() instanceof CredentialMismatchReason);

        UdpResponsePromise http = new UdpResponsePromise(null);
        http.handleError(new Throwable("{\"code\":1002,\"message\":\"wrong password\"}")); // a 4xx body, as Fuel hands it on
        http.otherwise((Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertTrue(caught.get() instanceof CredentialMismatchReason);

        UdpResponsePromise down = new UdpResponsePromise(null);
        down.handleError(new Throwable());
        down.otherwise((Throwable e) -> { caught.set(e); return Unit.INSTANCE; });
        assertTrue(caught.get() instanceof NetworkErrorReason);
    }
}
