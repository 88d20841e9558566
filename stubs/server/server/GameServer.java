/*
 * Stand-in for the game's backend server, which is not part of this project and cannot be had. The SDK
 * (games.damo.gamekit) talks HTTPS/JSON to it: the "UDP" API (accounts, login, remote config, notices, anti-addiction),
 * the payment API, the Mdata event collector, the sandbox log API, Facebook's / VK's friends calls and VK's wall post
 * (with its photo upload). This plain HTTPS server on 127.0.0.1 answers them from the request and from state it keeps
 * in memory (accounts, devices, tokens, login history, roles, verification codes, orders, events, VK posts); the remote
 * config, the package list, the phone area codes and the ad tokens come from the data files in stubs/server/data.
 *
 * Address: start() serves on a free port and sets the system property gamekit.server = "127.0.0.1:<port>", from which
 * the SDK takes every host. Routes are matched on the end of the path, so any root prefix is accepted.
 * Key: stubs/server/keystore.p12 (password "gamekit"); clients trust stubs/server/truststore.p12 (password "gamekit").
 * Replies: success = HTTP 200 with the JSON the client reads; failure = HTTP 400 with {"code": <int>, "message": "..."}
 * (codes of udp/UdpApiStatusCode.kt and payment/PaymentApiStatusCode.kt), unknown path = 404 with the same envelope.
 * Verification codes it issues are printed to stdout. Usage as a program: GameServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static server.Json.obj;
import static server.Json.str;

public final class GameServer implements HttpHandler {
    static final String PASSWORD = "gamekit";
    static final long REFRESH_TOKEN_SECONDS = 30L * 24 * 3600, CODE_SECONDS = 600;
    static volatile long PLAYER_TOKEN_SECONDS = 2 * 24 * 3600;
    static final Set<String> SOCIAL = Set.of("facebook", "apple", "google", "line", "gamecenter", "wechat", "tencent", "vk", "twitter");
    static final List<String> CHANNELS = List.of("ios", "google", "onestore", "huawei", "samsung", "mockpay", "unknown");
    /** Units of a currency for one US dollar (exchange rate and the orders' USD cost). */
    static final Map<String, Double> RATES = Map.of("USD", 1.0, "JPY", 150.0, "EUR", 0.92, "CNY", 7.2, "KRW", 1350.0, "RUB", 90.0);

    private static GameServer running;

    private final Path dir;
    private final SecureRandom random = new SecureRandom();
    private String address;
    private long nextPlayerId = 10000001;
    private int orderSeq;
    private final Map<String, Account> accounts = new HashMap<>();          // "email:a@b", "phone:+86..", "device:<id>", "<platform>:<uid>"
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();          // by player token
    private final Map<String, VkUser> vkUsers = new LinkedHashMap<>();      // by VK access token
    private final Map<String, Session> refreshSessions = new HashMap<>();   // by refresh token
    private final Map<String, String[]> codes = new HashMap<>();            // email/phone -> {code, expiry}
    private final Map<String, Map<String, Long>> deviceHistory = new HashMap<>(); // device -> player id -> last login (ms)
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();         // device -> push token
    private final Set<String> exchangedMessages = new HashSet<>();
    private final List<byte[]> mdataBatches = new ArrayList<>();
    private final List<Object> logs = new ArrayList<>();

    private GameServer(Path dir) {
        this.dir = dir;
    }

    /** Starts the server once per JVM on a free port; gives (and puts into the property gamekit.server) its address. */
    public static synchronized String start() throws IOException {
        if (running == null) start(0);
        return running.address;
    }

    /** Starts a new server on the given port (0 = a free one) and makes it the one gamekit.server names. */
    public static synchronized String start(int port) throws IOException {
        GameServer server = new GameServer(Paths.get(System.getProperty("gamekit.server.dir", "stubs/server")));
        try (InputStream in = Files.newInputStream(server.dir.resolve("keystore.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            // The JDK's own TLS: the JDK's HTTPS server stalls on Conscrypt's engine (Robolectric puts Conscrypt first
            // among the providers), and the JDK's TLS classes cannot initialise with Conscrypt's EC parameters: they
            // are initialised here (one engine made) with Conscrypt set aside for that moment.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            Provider[] providers = Security.getProviders();
            if (providers.length > 0 && !providers[0].getName().startsWith("SUN")) Security.removeProvider(providers[0].getName());
            try {
                tls.createSSLEngine().getSupportedCipherSuites();
            } finally {
                if (Security.getProvider(providers[0].getName()) == null) Security.insertProviderAt(providers[0], 1);
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server);
            https.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            }));
            https.start();
            server.address = "127.0.0.1:" + https.getAddress().getPort();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot start the game server: " + e, e);
        }
        running = server;
        System.setProperty("gamekit.server", server.address);
        System.out.println("[server] game server on https://" + server.address);
        return server.address;
    }

    /** The verification code last issued for an email or phone number (null if none), for a run's own steps. */
    public static synchronized String verificationCode(String emailOrPhone) {
        if (running == null) return null;
        synchronized (running) {
            String[] c = running.codes.get(emailOrPhone.trim().toLowerCase().replaceAll("[\\s-]", ""));
            return c == null ? null : c[0];
        }
    }

    /** How long the player tokens it issues from now on last (a run's own steps: a token that expires soon). */
    public static void setPlayerTokenSeconds(long seconds) {
        PLAYER_TOKEN_SECONDS = seconds;
    }

    /** Ends the player tokens issued so far, as time does (their refresh tokens stay good). */
    public static synchronized void expirePlayerTokens() {
        if (running == null) return;
        synchronized (running) {
            running.sessions.replaceAll((t, s) -> new Session(s.token(), s.refresh(), s.playerId(), now() - 1, s.refreshExp()));
        }
    }

    /** Customer support answers a player: their unread messages now number COUNT (a run's own steps). */
    public static synchronized void setUnreadMessages(String playerId, int count) {
        if (running == null) return;
        synchronized (running) {
            running.accountsById.get(playerId).unread = count;
        }
    }

    /** Devices start anew: no login history, and a quick play makes a new device player (a run's own steps). */
    public static synchronized void forgetDevices() {
        if (running == null) return;
        synchronized (running) {
            running.accounts.keySet().removeIf(key -> key.startsWith("device:"));
            running.deviceHistory.clear();
        }
    }

    /** The wall posts (message, attachments) of the VK user with that access token, post id 1 first. */
    public static synchronized List<Object> vkPosts(String accessToken) {
        if (running == null) return List.of();
        synchronized (running) {
            VkUser u = running.vkUsers.get(accessToken);
            return u == null ? List.of() : new ArrayList<>(u.posts);
        }
    }

    /** The raw (RC4-encrypted) Mdata event batches received so far. */
    public static synchronized List<byte[]> mdataBatches() {
        if (running == null) return List.of();
        synchronized (running) {
            return new ArrayList<>(running.mdataBatches);
        }
    }

    /** The log entries received so far: sandbox logs (/event/log contents, platform events), offline events, issue orders. */
    public static synchronized List<Object> logs() {
        if (running == null) return List.of();
        synchronized (running) {
            return new ArrayList<>(running.logs);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- state

    static final class Account {
        String id, uuid, username, email = "", phone = "", password = "", revealed, identifyId = "";
        boolean emailVerified, phoneVerified, acceptedPolicy, identified;
        int age, unread;                                                      // unread: customer-support messages
        long spent, launchTime;
        final Map<String, String[]> connections = new LinkedHashMap<>();      // platform -> {uid, nickname}
        final Map<String, Map<String, Object>> roles = new LinkedHashMap<>(); // "server/role" -> role
    }

    /** A VK user, known to VK's API by its access token, whether or not it plays: its uploaded photo sizes, wall posts. */
    static final class VkUser {
        final String id;
        final List<Object> photos = new ArrayList<>(), posts = new ArrayList<>();
        VkUser(String id) { this.id = id; }
    }

    record Session(String token, String refresh, String playerId, long exp, long refreshExp) {}

    static final class Order {
        final String playerId;
        final Map<String, Object> json;
        Order(String playerId, Map<String, Object> json) { this.playerId = playerId; this.json = json; }
    }

    /** An API failure: the client maps the code to its reasons (UdpApiError.getProperReason). */
    static final class ApiError extends RuntimeException {
        final int code, status;
        ApiError(int code, String message) { this(code, message, 400); }
        ApiError(int code, String message, int status) { super(message); this.code = code; this.status = status; }
    }

    /** One request: path, query + form fields, raw body, the client-info header. */
    static final class Req {
        String method, path, query, body;
        byte[] raw;
        final Map<String, String> fields = new HashMap<>();
        Map<String, Object> clientInfo;
        String playerToken, acceptPolicy;
        String f(String key) {
            String v = fields.get(key);
            return v == null || v.equals("null") ? "" : v;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.query = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            r.raw = in.readAllBytes();
        }
        r.body = new String(r.raw, StandardCharsets.UTF_8);
        form(r.query, r.fields);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) form(r.body, r.fields);
        r.clientInfo = Json.object(ex.getRequestHeaders().getFirst("client-info"));
        r.playerToken = ex.getRequestHeaders().getFirst("player-token");
        r.acceptPolicy = ex.getRequestHeaders().getFirst("priority-accept-policy");

        int status = 200;
        String contentType = "application/json; charset=utf-8", out, note = "";
        try {
            Object reply;
            synchronized (this) {
                reply = route(r);
            }
            if (reply instanceof Page page) {
                contentType = "text/html; charset=utf-8";
                out = page.html;
            } else {
                out = reply instanceof String s ? s : Json.write(reply);
            }
        } catch (ApiError e) {
            status = e.status;
            out = Json.write(obj("code", e.code, "message", e.getMessage()));
            note = " " + out;
        } catch (RuntimeException e) {
            status = 500;
            out = Json.write(obj("code", 500, "message", "server error: " + e));
            note = " " + out;
            e.printStackTrace();
        }
        System.out.println("[server] " + r.method + " " + r.path + " -> " + status + note);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    record Page(String html) {}

    /** Dispatches on the end of the path (whatever root prefix the client puts before it). */
    private Object route(Req r) {
        String p = r.path;
        Matcher m;
        if (p.endsWith("/auth/token")) return login(r);
        if (p.endsWith("/auth/send-verification-code")) return sendCode(r);
        if (match(p, "/game/([^/]*)/configurations") != null) return data("configurations.json");
        if (match(p, "/game/([^/]*)/third-party-tokens") != null) return data("third-party-tokens.json");
        if ((m = match(p, "/device/([^/]*)/history-accounts")) != null) return history(m.group(1));
        if (match(p, "/phone-area-codes/([^/]*)") != null) return data("phone-area-codes.json");
        if (p.endsWith("/player/connect")) return connect(r);
        if (p.endsWith("/player/connected-platforms")) return connectedPlatforms(r);
        if (p.endsWith("/player/password")) return password(r);
        if (p.endsWith("/player/game-role")) return role(r);
        if (p.endsWith("/player/policy-acceptance")) {
            player(r).acceptedPolicy = true;
            return obj("result", true);
        }
        if (p.endsWith("/player/client-active-log")) return activeLog(r);
        if (p.endsWith("/player/anti-addiction-offline-event")) return offlineEvent(r);
        if (p.endsWith("/player/social-identify")) return socialIdentify(r);
        if (p.endsWith("/player/ktplay/activity-exchange")) return ktplayExchange(r);
        if (p.endsWith("/notice/customer-support")) return obj("result", obj("player_id", player(r).id, "unread_message_count", player(r).unread));
        if (p.endsWith("/notice/surveys")) {
            List<?> surveys = (List<?>) Json.parse(data("surveys.json"));
            return obj("result", obj("player_id", player(r).id, "list", surveys, "total_available_count", surveys.size()));
        }
        if ((m = match(p, "/(customer/support|customer/feedback|player/center|player/forgot-password|survey)")) != null)
            return new Page("<html><body><h1>" + m.group(1) + "</h1><p>A web page of the game's server stand-in.</p></body></html>");
        if (p.endsWith("/event/firebase-subscribe")) {
            pushTokens.put(deviceId(r), r.f("device_token"));
            return obj("result", true);
        }
        if (p.endsWith("/event/log")) {
            Object content = parseOrText(r.f("content"));
            logs.add(content);
            return obj();
        }
        if (p.endsWith("/event/platform-event-log")) {
            logs.add(obj("platform", r.f("platform"), "event_name", r.f("event_name"), "body", parseOrText(r.f("body"))));
            return obj();
        }
        if (p.endsWith("/post.php") || p.endsWith("/event/mdata-event-log")) {
            mdataBatches.add(r.raw);
            System.out.println("[server] Mdata batch of " + r.raw.length + " bytes (RC4-encrypted), " + mdataBatches.size() + " so far");
            return obj();
        }
        if (p.endsWith("/me/friends")) return friends(r, "facebook");
        if (p.endsWith("/method/friends.get")) return friends(r, "vk");
        if ((m = match(p, "/method/(photos\\.getWallUploadServer|photos\\.saveWallPhoto|wall\\.post)")) != null) return vkWall(r, m.group(1));
        if (p.endsWith("/vk/upload")) return vkUpload(r);
        if ((m = match(p, "/page/([^/]*)")) != null)
            return new Page("<html><body><h1>" + m.group(1) + "</h1><p>A page of the game's server stand-in.</p></body></html>");
        if (p.endsWith("/web-pay"))
            return new Page("<html><body><h1>Pay order " + r.f("oid") + "</h1><p>The web pay page of the game's server stand-in.</p></body></html>");
        return payment(r);
    }

    private static Matcher match(String path, String suffix) {
        Matcher m = Pattern.compile(suffix + "$").matcher(path);
        return m.find() ? m : null;
    }

    /** A data file's text, with ${server} replaced by this server's address. */
    private String data(String name) {
        try {
            return Files.readString(dir.resolve("data").resolve(name)).replace("${server}", address);
        } catch (IOException e) {
            throw new ApiError(500, "missing data file " + name, 500);
        }
    }

    private Map<String, Object> dataObject(String name, String key) {
        return Json.map(Json.object(data(name)).get(key));
    }

    private static Object parseOrText(String text) {
        try {
            return Json.parse(text);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String deviceId(Req r) {
        return str(r.clientInfo, "device_id");
    }

    // ---------------------------------------------------------------- accounts and login

    /** The player the player-token header names. */
    private Account player(Req r) {
        Session s = r.playerToken == null ? null : sessions.get(r.playerToken);
        if (s == null || s.exp <= now()) throw new ApiError(3002, "player token invalid or expired");
        return accountsById.get(s.playerId);
    }

    /** "email:<address>" or "phone:<number>" from credentials, the key of accounts and codes. */
    private static String identity(Map<String, Object> credentials) {
        String email = str(credentials, "email").trim().toLowerCase(), phone = str(credentials, "phone").replaceAll("[\\s-]", "");
        if (!email.isEmpty()) return "email:" + email;
        if (!phone.isEmpty()) return "phone:" + phone;
        throw new ApiError(1001, "an email address or phone number is needed");
    }

    private void checkCode(String key, String code) {
        String[] c = codes.get(key.substring(key.indexOf(':') + 1));
        if (c == null || Long.parseLong(c[1]) <= now() || !c[0].equals(code.trim()))
            throw new ApiError(1010, "verification code invalid or expired");
    }

    private Account create(String platform, String uid, String nickname) {
        Account a = new Account();
        a.id = Long.toString(nextPlayerId++);
        a.uuid = UUID.randomUUID().toString();
        a.revealed = platform;
        a.username = !nickname.isEmpty() ? nickname : platform.equals("device") ? "Guest " + a.id
                : platform.equals("email") || platform.equals("phone") ? uid : platform + " " + a.id;
        accountsById.put(a.id, a);
        attach(a, platform, uid, nickname);
        System.out.println("[server] new player " + a.id + " (" + platform + " " + uid + ")");
        return a;
    }

    private void attach(Account a, String platform, String uid, String nickname) {
        accounts.put(platform + ":" + uid, a);
        a.connections.put(platform, new String[] {uid, nickname.isEmpty() ? uid : nickname});
        if (platform.equals("email")) a.email = uid;
        if (platform.equals("phone")) a.phone = uid;
        if (a.revealed.equals("device")) a.revealed = platform;
    }

    private Account findOrCreate(String key, String nickname) {
        Account a = accounts.get(key);
        int colon = key.indexOf(':');
        return a != null ? a : create(key.substring(0, colon), key.substring(colon + 1), nickname);
    }

    private Object login(Req r) {
        String platform = r.f("platform");
        Map<String, Object> c = Json.object(r.f("platform_credentials"));
        String nickname = r.f("platform_nickname").isEmpty() ? str(c, "platform_nickname") : r.f("platform_nickname");
        Account a;
        Session session = null;
        switch (platform) {
            case "device" -> {
                if (deviceId(r).isEmpty()) throw new ApiError(1004, "no device_id in client-info");
                a = findOrCreate("device:" + deviceId(r), "");
            }
            case "password" -> {
                a = accounts.get(identity(c));
                if (a == null) throw new ApiError(1001, "no such player");
                if (a.password.isEmpty() || !a.password.equals(str(c, "password"))) throw new ApiError(1002, "wrong password");
            }
            case "registration" -> {
                String key = identity(c);
                if (accounts.containsKey(key)) throw new ApiError(1003, "this account already exists");
                if (!str(c, "verification_code").isEmpty()) checkCode(key, str(c, "verification_code"));
                else if (str(c, "password").isEmpty()) throw new ApiError(1002, "a password is needed");
                a = findOrCreate(key, "");
                a.password = str(c, "password");
                a.emailVerified = a.phoneVerified = !str(c, "verification_code").isEmpty();
            }
            case "verification_code" -> {
                String key = identity(c);
                checkCode(key, str(c, "verification_code"));
                a = findOrCreate(key, "");
                if (key.startsWith("email:")) a.emailVerified = true; else a.phoneVerified = true;
            }
            case "refresh-token" -> {
                Session old = refreshSessions.get(str(c, "token"));
                if (old == null || old.refreshExp <= now()) throw new ApiError(3003, "refresh token invalid or expired");
                a = accountsById.get(old.playerId);
                session = newSession(a, old.refresh, old.refreshExp);
            }
            case "token" -> {
                Session old = sessions.get(str(c, "token"));
                if (old == null || old.exp <= now()) throw new ApiError(3002, "player token invalid or expired");
                a = accountsById.get(old.playerId);
            }
            default -> {
                if (!SOCIAL.contains(platform)) throw new ApiError(1004, "unknown platform '" + platform + "'");
                String uid = r.f("third_uuid").isEmpty() ? str(c, "token") : r.f("third_uuid");
                if (uid.isEmpty()) uid = str(c, "id_token");
                if (uid.isEmpty()) throw new ApiError(1004, platform + " sign-in gave no token");
                a = findOrCreate(platform + ":" + uid, nickname);
            }
        }
        Map<String, Object> rules = antiAddictionConfig();
        if (Json.bool(rules, "is_available") && !a.identified && a.spent >= unidentifiedSeconds(rules))
            throw new ApiError(5003, "the game time of players without real-name authentication is used up");
        if ("true".equals(r.acceptPolicy)) a.acceptedPolicy = true;
        a.launchTime = now();
        if (!deviceId(r).isEmpty()) deviceHistory.computeIfAbsent(deviceId(r), k -> new HashMap<>()).put(a.id, System.currentTimeMillis());
        if (session == null) session = newSession(a, token(), now() + REFRESH_TOKEN_SECONDS);
        return playerReply(a, session);
    }

    private String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private Session newSession(Account a, String refresh, long refreshExp) {
        Session s = new Session(token(), refresh, a.id, now() + PLAYER_TOKEN_SECONDS, refreshExp);
        sessions.put(s.token, s);
        refreshSessions.put(s.refresh, s);
        return s;
    }

    private Map<String, Object> playerReply(Account a, Session s) {
        boolean hasLogin = !a.email.isEmpty() || !a.phone.isEmpty();
        return obj("result", obj(
                "player_id", a.id, "username", a.username, "uuid", a.uuid, "email", a.email, "phone", a.phone,
                "revealed_platform", a.revealed,
                "should_set_pwd", hasLogin && a.password.isEmpty(),
                "enable_change_pwd", !a.password.isEmpty(),
                "is_email_verified", a.emailVerified, "is_phone_verified", a.phoneVerified,
                "security_code_secret", "",
                "player_token", s.token, "player_token_exp", s.exp,
                "refresh_token", s.refresh, "refresh_token_exp", s.refreshExp,
                "prompt_bind_account", a.revealed.equals("device"),
                "prompt_security_setting", false,
                "prompt_accept_policy", !a.acceptedPolicy, "has_accept_policy", a.acceptedPolicy,
                "anti_addiction", antiAddiction(a)));
    }

    private Map<String, Object> antiAddictionConfig() {
        return Json.map(dataObject("configurations.json", "result").get("anti_addiction"));
    }

    private static long unidentifiedSeconds(Map<String, Object> rules) {
        return Json.num(Json.map(rules.get("no_identified_user_rule")), "total_game_time", 3600);
    }

    private Map<String, Object> antiAddiction(Account a) {
        Map<String, Object> rules = antiAddictionConfig();
        boolean on = Json.bool(rules, "is_available");
        Map<String, Object> aa = obj("identify_id", a.identifyId, "is_social_identified", a.identified || !on,
                "launch_time", Long.toString(a.launchTime), "age", a.age, "client_active_spent_time", a.spent,
                "restriction_rule_type", "");
        if (on && !a.identified) {
            aa.put("left_active_time_duration", Math.max(0, unidentifiedSeconds(rules) - a.spent));
            aa.put("restriction_rule_type", "max_game_experience_time");
        }
        return aa;
    }

    private Object sendCode(Req r) {
        String email = r.f("email").trim().toLowerCase(), phone = r.f("phone").replaceAll("[\\s-]", "");
        String target = email.isEmpty() ? phone : email, type = r.f("verification_code_type");
        if (target.isEmpty()) throw new ApiError(1010, "an email address or phone number is needed");
        Account owner = accounts.get((email.isEmpty() ? "phone:" : "email:") + target);
        Session s = r.playerToken == null ? null : sessions.get(r.playerToken);
        if (type.endsWith("-connect") && owner != null && (s == null || !owner.id.equals(s.playerId)))
            throw new ApiError(2001, target + " belongs to another player");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(target, new String[] {code, Long.toString(now() + CODE_SECONDS)});
        System.out.println("[server] verification code for " + target + " (" + type + "): " + code);
        return obj("result", true);
    }

    private Object connect(Req r) {
        Account a = player(r);
        String platform = r.f("platform");
        Map<String, Object> c = Json.object(r.f("platform_credentials"));
        String key, nickname = r.f("platform_nickname");
        if (platform.equals("verification_code")) {
            key = identity(c);
            checkCode(key, str(c, "verification_code"));
        } else if (SOCIAL.contains(platform)) {
            if (str(c, "token").isEmpty()) throw new ApiError(1004, platform + " sign-in gave no token");
            key = platform + ":" + str(c, "token");
        } else {
            throw new ApiError(1004, "cannot connect platform '" + platform + "'");
        }
        Account owner = accounts.get(key);
        if (owner != null && owner != a) throw new ApiError(2001, "already connected to another player");
        int colon = key.indexOf(':');
        attach(a, key.substring(0, colon), key.substring(colon + 1), nickname);
        if (platform.equals("verification_code")) {
            if (key.startsWith("email:")) a.emailVerified = true; else a.phoneVerified = true;
        }
        System.out.println("[server] player " + a.id + " connected " + key);
        return playerReply(a, sessions.get(r.playerToken));
    }

    private Object connectedPlatforms(Req r) {
        List<Object> list = new ArrayList<>();
        player(r).connections.forEach((platform, c) -> {
            if (!platform.equals("device")) list.add(obj("uuid", c[0], "nickname", c[1], "platform", platform));
        });
        return obj("result", list);
    }

    private Object password(Req r) {
        Account a = player(r);
        String old = r.f("old_password"), code = r.f("verification_code"), fresh = r.f("new_password");
        if (fresh.isEmpty()) throw new ApiError(1002, "a new password is needed");
        if (!old.isEmpty()) {
            if (!old.equals(a.password)) throw new ApiError(1002, "wrong password");
        } else {
            boolean ok = false;
            for (String key : new String[] {"email:" + a.email, "phone:" + a.phone}) {
                if (key.endsWith(":")) continue;
                try {
                    checkCode(key, code);
                    ok = true;
                } catch (ApiError e) {
                    // try the other one
                }
            }
            if (!ok) throw new ApiError(1010, "verification code invalid or expired");
        }
        a.password = fresh;
        return playerReply(a, sessions.get(r.playerToken));
    }

    private Object history(String device) {
        List<Object> list = new ArrayList<>();
        deviceHistory.getOrDefault(device, Map.of()).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .forEach(e -> {
                    Account a = accountsById.get(e.getKey());
                    String[] shown = a.connections.get(a.revealed);
                    list.add(obj("uuid", a.uuid, "player_id", a.id, "device_id", device,
                            "nickname", a.revealed.equals("device") ? a.username : shown[1],
                            "last_login_time", Long.toString(e.getValue() / 1000), "revealed_platform", a.revealed,
                            "roles", new ArrayList<Object>(a.roles.values())));
                });
        return obj("history_accounts", list);
    }

    private Object role(Req r) {
        Account a = player(r);
        Map<String, Object> role = Json.object(r.f("role"));
        String roleId = str(role, "role_id"), serverId = str(role, "server_id");
        if (roleId.isEmpty() || serverId.isEmpty()) throw new ApiError(400, "role_id and server_id are needed");
        a.roles.put(serverId + "/" + roleId, obj("id", roleId, "server_id", serverId, "name", str(role, "name"),
                "level", Json.num(role, "level", 0), "vip_level", Json.num(role, "vip_level", 0),
                "coins", Json.num(role, "coins", 0), "server_name", str(role, "server_name"), "avatar", str(role, "avatar")));
        return obj("result", true);
    }

    // ---------------------------------------------------------------- anti-addiction, events

    private Object activeLog(Req r) {
        Account a = player(r);
        Map<String, Object> data = Json.object(r.f("anti_addiction_data"));
        a.spent = Math.max(a.spent, Json.num(data, "client_active_spent_time", 0));
        return obj("result", obj("anti_addiction", antiAddiction(a)));
    }

    private Object offlineEvent(Req r) {
        Account a = player(r);
        logs.add(obj("player_id", a.id, "content", r.f("content"), "rule_type", r.f("rule_type"),
                "action_type", r.f("action_type"), "in_charge_by", r.f("in_charge_by")));
        return obj("result", true);
    }

    /** Real-name check: a Chinese resident identity number (18 characters, birth date at 7-14) and a name. */
    private Object socialIdentify(Req r) {
        Account a = player(r);
        String name = r.f("real_name").trim(), number = r.f("social_number").trim().toUpperCase();
        LocalDate birth;
        try {
            if (name.isEmpty() || !number.matches("\\d{17}[\\dX]")) throw new IllegalArgumentException();
            birth = LocalDate.parse(number.substring(6, 10) + "-" + number.substring(10, 12) + "-" + number.substring(12, 14));
        } catch (RuntimeException e) {
            throw new ApiError(5005, "name or identity number not valid, please enter them again");
        }
        a.identified = true;
        a.age = Period.between(birth, LocalDate.now()).getYears();
        a.identifyId = "rn" + a.id;
        return obj("result", obj("anti_addiction", antiAddiction(a)));
    }

    private Object ktplayExchange(Req r) {
        player(r);
        boolean ok = !r.f("msg_id").isEmpty() && !r.f("role_id").isEmpty() && !r.f("server_id").isEmpty()
                && exchangedMessages.add(r.f("msg_id"));
        return obj("result", ok);
    }

    /** Facebook / VK friends: the other players connected to the same platform. */
    private Object friends(Req r, String platform) {
        String me = r.f("access_token");
        List<Object> list = new ArrayList<>();
        accountsById.values().stream().sorted(Comparator.comparing(a -> a.id)).forEach(a -> {
            String[] c = a.connections.get(platform);
            if (c == null || c[0].equals(me)) return;
            String[] names = c[1].split(" ", 2);
            list.add(platform.equals("vk") ? obj("id", c[0], "first_name", names[0], "last_name", names.length > 1 ? names[1] : "")
                    : obj("id", c[0], "name", c[1]));
        });
        return platform.equals("vk") ? obj("response", obj("count", list.size(), "items", list)) : obj("data", list);
    }

    /**
     * VK's wall post and its photo upload (photos.getWallUploadServer, the photo POSTed to that URL, photos.saveWallPhoto,
     * then wall.post with the message and the attachments): any non-empty access token is one VK user (a player
     * connected to VK with it is that user), who keeps the photos and posts; an empty token gets VK's error form.
     */
    private Object vkWall(Req r, String method) {
        String token = r.f("access_token");
        if (token.isEmpty()) return obj("error", obj("error_code", 5, "error_msg", "User authorization failed: invalid access_token"));
        VkUser u = vkUsers.computeIfAbsent(token, t -> new VkUser(Integer.toString(vkUsers.size() + 1)));
        if (method.equals("photos.getWallUploadServer")) return obj("response", obj("upload_url", "https://" + address + "/vk/upload?user=" + u.id));
        if (method.equals("photos.saveWallPhoto")) {
            if (!r.f("photo").matches("[1-9]\\d{0,8}") || Integer.parseInt(r.f("photo")) > u.photos.size())   // not one it uploaded
                return obj("error", obj("error_code", 100, "error_msg", "One of the parameters specified was missing or invalid: photo"));
            return obj("response", List.of(obj("id", r.f("photo"), "owner_id", u.id)));
        }
        u.posts.add(obj("message", r.f("message"), "attachments", r.f("attachments")));
        System.out.println("[server] VK wall post " + u.posts.size() + " of VK user " + u.id + ": " + u.posts.get(u.posts.size() - 1));
        return obj("response", obj("post_id", u.posts.size()));
    }

    /** VK's photo upload server: keeps (the size of) the multipart part "photo" for the user its URL names. */
    private Object vkUpload(Req r) {
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("\r\n\r\n", body.indexOf("name=\"photo\""));
        List<Object> photos = vkUsers.values().stream().filter(u -> u.id.equals(r.f("user"))).findFirst().orElseThrow().photos;
        photos.add(body.lastIndexOf("\r\n--") - part - 4);
        return obj("photo", Integer.toString(photos.size()));
    }

    // ---------------------------------------------------------------- payment

    /**
     * Payment paths (EnvironmentVariables.payApi*) are recognised by a word in their last two segments:
     * place, verify (+ channel), history, usd, package, issue, exchange/rate, status/deliver.
     */
    private Object payment(Req r) {
        String[] parts = r.path.toLowerCase().split("/");
        String tail = (parts.length > 1 ? parts[parts.length - 2] : "") + "/" + (parts.length > 0 ? parts[parts.length - 1] : "");
        if (tail.contains("place")) return placeOrder(r);
        if (tail.contains("verify")) return verifyOrder(r, tail);
        if (tail.contains("histor")) return historyOrders(r);
        if (tail.contains("usd")) {
            Map<String, Object> o = order(r.f("order_id")).json;
            return Math.round(Double.parseDouble(str(o, "amount")) / RATES.getOrDefault(str(o, "currency"), 1.0) * 100) / 100.0;
        }
        if (tail.contains("package")) return data("packages.json");
        if (tail.contains("issue")) {
            Map<String, Object> reported = Json.object(r.body);
            logs.add(obj("issue_order", reported));
            System.out.println("[server] issue reported for order " + str(reported, "order_id") + ": " + r.body);
            return obj("result", true);
        }
        if (tail.contains("exchange") || tail.contains("rate")) {
            Map<String, Object> rates = new LinkedHashMap<>();
            RATES.forEach((k, v) -> rates.put(k, v.toString()));
            return obj("result", rates);
        }
        if (tail.contains("status") || tail.contains("deliver")) {
            Map<String, Object> reply = new LinkedHashMap<>(order(r.f("order_id")).json);
            reply.put("result", reply.get("send_status"));
            return reply;
        }
        throw new ApiError(404, "no such endpoint: " + r.path, 404);
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new ApiError(4001, "no such order '" + id + "'");
        return o;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> findPackage(String amountId) {
        for (Object byChannel : dataObject("packages.json", "result").values())
            for (Object list : ((Map<String, Object>) byChannel).values())
                for (Object pkg : (List<Object>) list)
                    if (amountId.equals(str((Map<String, Object>) pkg, "amount_id"))) return (Map<String, Object>) pkg;
        return null;
    }

    private Object placeOrder(Req r) {
        Account a = player(r);
        Map<String, Object> pkg = findPackage(r.f("amount_id"));
        if (pkg == null) throw new ApiError(4001, "no package with amount_id '" + r.f("amount_id") + "'");
        if (!r.f("channel_code").isEmpty() && !r.f("channel_code").equals(str(pkg, "channel_code")))
            throw new ApiError(4001, "channel " + r.f("channel_code") + " does not sell this package");
        Map<String, Object> config = dataObject("configurations.json", "result"), rules = antiAddictionConfig();
        if (!Json.bool(config, "charge_allowed")) throw new ApiError(1100008, "placing orders is not allowed");
        if (Json.bool(rules, "is_available") && !a.identified && !Json.bool(Json.map(rules.get("no_identified_user_rule")), "is_payment_allowed"))
            throw new ApiError(4006, "real-name authentication is needed to pay");
        String id = "GK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        Map<String, Object> o = obj("order_id", id, "productId", str(pkg, "amount_product_id"),
                "channelType", str(pkg, "channel_type"), "channel_name", str(pkg, "channel_name"),
                "pay_status", "PENDING", "send_status", "PENDING", "message", "",
                "amount", str(pkg, "price"), "currency", str(pkg, "price_currency"),
                "merchant_shop_server_id", r.f("merchant_shop_server_id"), "role_name", r.f("user_role"),
                "role_id", r.f("user_role_id"), "user_id", a.id, "amount_id", r.f("amount_id"),
                "virtual_goods", str(pkg, "virtual_goods"), "virtual_goods_rewards", str(pkg, "virtual_goods_reward"),
                "pay_time", "", "send_time", "", "created_time", now(),
                "local_price", Double.parseDouble(str(pkg, "price")), "local_currency", str(pkg, "price_currency"),
                "local_countrycode", str(pkg, "country_code"), "audit", false);
        orders.put(id, new Order(a.id, o));
        System.out.println("[server] order " + id + " placed: " + o.get("productId") + " for player " + a.id);
        return o;
    }

    /** Settles a pending order when the store's purchase data (if any) says it was bought; delivery is immediate. */
    private Object verifyOrder(Req r, String tail) {
        String id = r.f("orderId").isEmpty() ? r.f("pay_orderid") : r.f("orderId");
        Order o = order(id);
        Map<String, Object> json = o.json;
        Map<String, Object> purchase = Json.object(r.f("trace_data"));
        String channel = CHANNELS.stream().filter(tail::endsWith).findFirst().orElse("");
        if (purchase.containsKey("purchaseState") && Json.num(purchase, "purchaseState", 0) != 0) {
            json.put("pay_status", "cancel");
            json.put("send_status", "FAILED");
            json.put("message", "the store says the purchase is not completed");
            return obj("code", "1000001", "message", "purchase not completed"); // a verification code the client maps to FAILED
        }
        if (!"settled".equals(json.get("pay_status"))) {
            String time = Long.toString(now());
            json.put("pay_status", "settled");
            json.put("send_status", "SUCCESS");
            json.put("pay_time", time);
            json.put("send_time", time);
            json.put("channelOrderId", purchase.isEmpty() ? r.f("transaction_id") : str(purchase, "orderId"));
            json.put("message", "delivered");
            System.out.println("[server] order " + id + " verified" + (channel.isEmpty() ? "" : " (" + channel + ")") + " and delivered");
        }
        return obj("code", "1000000", "result", json); // 1000000: verified
    }

    private Object historyOrders(Req r) {
        String user = player(r).id;
        List<Object> list = new ArrayList<>();
        // the recharge records: orders that were paid (an unpaid one has no pay time to show)
        for (Order o : orders.values()) if (o.playerId.equals(user) && !"".equals(o.json.get("pay_time"))) list.add(0, o.json);
        return list;
    }
}
