/*
 * Stand-in for the game platform's servers, on okhttp's MockWebServer at 127.0.0.1 and the port
 * that the manifest's com.pridalio.sdk.ServerUrl setting names. Each answer is computed from the
 * request; what clients register is kept for later queries. Tests and the example start it.
 */
package com.pridalio.android.stub;

import android.content.Context;
import android.net.Uri;

import com.pridalio.android.ToastSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();
    /** Push server: token registrations by app key and token. */
    private final Map<String, JSONObject> pushTokens = new HashMap<>();

    /** What reached each path, in order: a POST's JSON body, or a GET's query parameters. */
    private final Map<String, BlockingQueue<JSONObject>> received = new ConcurrentHashMap<>();

    /** IAP server: reservations by payment sequence, verified purchases by store purchase token. */
    private final Map<String, JSONObject> reservations = new HashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private int paymentSeqs;

    /** Presence: each user's last user meta (level, channel, character...). */
    private final Map<String, JSONObject> userMetas = new HashMap<>();

    /**
     * Gateway: Gamebase users by provider account ("google:" and the Google account id), each
     * user's session token, and each user's transfer account (id and password).
     */
    private final Map<String, String> members = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> transferAccounts = new HashMap<>();
    private int userIds;

    /** Presence: banned users, and the connection that each user's last request came on. */
    private final Set<String> banned = new HashSet<>();
    private final Map<String, WebSocket> connections = new ConcurrentHashMap<>();

    /** Starts the stand-in once for this process, on the port of the app's server setting. */
    public static synchronized PlatformServer start(Context context) throws Exception {
        if (running == null) {
            int port = Uri.parse(ToastSdk.getServerUrl(context)).getPort();
            PlatformServer platform = new PlatformServer();
            platform.server.setDispatcher(platform);
            platform.server.start(InetAddress.getByName("127.0.0.1"), port);
            running = platform;
        }
        return running;
    }

    /** Bans the user: the user's heartbeats answer 7 from now on. */
    public synchronized void ban(String userId) {
        banned.add(userId);
    }

    /**
     * The member withdraws, here or (a test's own call) on another device: the server forgets the
     * user, the user's session and transfer account.
     */
    public synchronized void withdraw(String userId) {
        sessions.remove(userId);
        members.values().remove(userId);
        transferAccounts.remove(userId);
    }

    /** Pushes a transferKickout (the account went to another device) on the user's connection. */
    public void pushTransferKickout(String userId) {
        connections.get(userId).send("{\"type\":\"transferKickout\"}");
    }

    /** The next request that reached the path, waiting up to the timeout; null when none came. */
    public JSONObject next(String path, long timeoutMillis) throws InterruptedException {
        return queue(path).poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private BlockingQueue<JSONObject> queue(String path) {
        return received.computeIfAbsent(path, key -> new LinkedBlockingQueue<>());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("/gamebase".equals(request.getPath())) {
            return new MockResponse().withWebSocketUpgrade(new GamebaseProtocol());
        }
        try {
            HttpUrl url = request.getRequestUrl();
            JSONObject in = new JSONObject();
            if ("POST".equals(request.getMethod())) {
                in = new JSONObject(request.getBody().readUtf8());
            } else {
                for (String name : url.queryParameterNames()) {
                    in.put(name, url.queryParameter(name));
                }
            }
            queue(url.encodedPath()).add(in);
            if (url.encodedPath().startsWith("/push/v1/")) {
                return push(request.getMethod(), url.encodedPath(), in);
            }
            if (url.encodedPath().startsWith("/iap/v1/apps/")) {
                return iap(url.encodedPath(), in);
            }
            if (url.encodedPath().startsWith("/contact/")) {
                return contactPage(url.pathSegments().get(1), in);
            }
            if (url.encodedPath().startsWith("/imagenotice/")) {
                return imageNoticePage(url.pathSegments().get(1), url.pathSegments().get(2));
            }
            if (url.encodedPath().startsWith("/language/v1/apps/")) {
                return localizedStrings(url.pathSegments().get(3));
            }
            switch (url.encodedPath()) {
                case "/logger/v1/log":
                    return collectLog(in);
                case "/launching/v1/launch-info":
                    return launchInfo(in);
                case "/indicator/v1/collect":
                    return answer(200, header(true, "SUCCESS").put("tag", in.optString("tag")));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    /** Log collector: takes an entry with a project (app key) and a body, and refuses any other. */
    private MockResponse collectLog(JSONObject log) throws JSONException {
        if (log.optString("projectName").isEmpty() || log.optString("body").isEmpty()) {
            return answer(400, header(false, "A log needs a projectName and a body."));
        }
        return answer(200, header(true, "SUCCESS").put("transactionID", log.optString("transactionID")));
    }

    /** The localized strings registered for an app (localizedstrings.json, by appId): {language: {key: text}}. */
    private static MockResponse localizedStrings(String appId) throws JSONException {
        JSONObject strings = new JSONObject(dataFile("localizedstrings.json")).optJSONObject(appId);
        return strings == null ? answer(404, header(false, "unknown appId " + appId)) : answer(200, strings);
    }

    /** Launching of the core: the project's launch information; no project sets indicator policies. */
    private MockResponse launchInfo(JSONObject query) throws JSONException {
        if (query.optString("projectId").isEmpty()) {
            return answer(400, header(false, "A projectId is needed."));
        }
        return answer(200, header(true, "SUCCESS")
                .put("projectId", query.optString("projectId"))
                .put("serviceZone", query.optString("serviceZone"))
                .put("policiesEnabled", false));
    }

    /**
     * Customer service of a registered app: a page that greets the user by the name given, and says
     * whether a ticket came with the request.
     */
    private MockResponse contactPage(String appId, JSONObject query) throws JSONException {
        if (!apps().has(appId)) {
            return new MockResponse().setResponseCode(404);
        }
        String user = query.optString("userName", "guest").replace("&", "&amp;").replace("<", "&lt;");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h1>Customer service of " + appId + "</h1><p>Hello, " + user + ".</p><p>"
                        + (query.has("ticket") ? "Signed in by ticket." : "Not signed in.") + "</p></body></html>");
    }

    /*
     * IAP server, /iap/v1/apps/{appKey}/...: products from iap-products.json, reservations, receipt
     * verification (a receipt is the store's purchase JSON; one purchase token verifies once),
     * purchase status, and each user's consumable and activated purchases.
     */
    private synchronized MockResponse iap(String path, JSONObject body) throws JSONException {
        switch (path.substring(path.indexOf('/', "/iap/v1/apps/".length()) + 1)) {
            case "products":
                return iapAnswer(iapProducts());
            case "reservations":
                return reserve(body);
            case "purchases/verify":
                return verify(body);
            case "purchases/status":
                return changeStatus(body);
            case "purchases/consumable":
                return iapAnswer(userPurchases(body.getString("userId"), false));
            case "purchases/activated":
                return iapAnswer(userPurchases(body.getString("userId"), true));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse reserve(JSONObject body) throws JSONException {
        JSONObject product = iapProduct(body.getString("productId"));
        if (product == null || !product.getBoolean("activated")) {
            return iapError(101, "Product is not registered or not activated.");
        }
        JSONObject reservation = newPayment(product, body)
                .putOpt("developerPayload", body.opt("developerPayload"));
        reservations.put(reservation.getString("paymentSeq"), reservation);
        return iapAnswer(reservation);
    }

    /** A payment of the product for the request's user and price, under a new payment sequence. */
    private JSONObject newPayment(JSONObject product, JSONObject body) throws JSONException {
        return new JSONObject()
                .put("paymentSeq", String.valueOf(2000000 + ++paymentSeqs))
                .put("productId", product.get("productId"))
                .put("productSeq", product.get("productSeq"))
                .put("productType", product.get("productType"))
                .put("userId", body.getString("userId"))
                .put("price", body.get("price"))
                .put("priceCurrencyCode", body.get("priceCurrencyCode"));
    }

    /** With a paymentSeq the reservation gives user and price; without, the request does. */
    private MockResponse verify(JSONObject body) throws JSONException {
        JSONObject receipt = new JSONObject(body.getString("purchaseData"));
        String token = receipt.optString("purchaseToken");
        if (token.isEmpty() || body.optString("purchaseSignature").isEmpty()
                || !receipt.optString("productId").equals(body.getString("productId"))) {
            return iapError(103, "Invalid receipt.");
        }
        if (purchases.containsKey(token)) {
            return iapError(105, "Purchase is already verified.");
        }
        JSONObject purchase;
        if (body.has("paymentSeq")) {
            purchase = reservations.get(body.getString("paymentSeq"));
            if (purchase == null || !purchase.getString("productId").equals(body.getString("productId"))) {
                return iapError(102, "Reservation is not found.");
            }
        } else {
            JSONObject product = iapProduct(body.getString("productId"));
            if (product == null) {
                return iapError(101, "Product is not registered or not activated.");
            }
            purchase = newPayment(product, body);
        }
        String orderId = receipt.optString("orderId");
        long purchaseTime = receipt.optLong("purchaseTime");
        boolean subscription = !"CONSUMABLE".equals(purchase.getString("productType"));
        purchase.put("paymentId", orderId)
                .put("originalPaymentId", orderId)
                .put("accessToken", UUID.nameUUIDFromBytes(token.getBytes()).toString())
                .put("purchaseTime", purchaseTime)
                .put("expiryTime", subscription ? purchaseTime + 30L * 24 * 3600 * 1000 : 0)
                .put("purchaseType", orderId.isEmpty() ? "Promo" : "Normal")
                .put("status", "VERIFIED");
        purchases.put(token, purchase);
        return iapAnswer(purchase);
    }

    private MockResponse changeStatus(JSONObject body) throws JSONException {
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("accessToken").equals(body.getString("accessToken"))) {
                if (purchase.getString("status").equals(body.getString("status"))) {
                    return iapError(104, "Status is already changed.");
                }
                purchase.put("status", body.getString("status"));
                return iapAnswer(null);
            }
        }
        return iapError(106, "Purchase is not found.");
    }

    /** Activated: the user's subscriptions not yet expired. Consumable: the user's consumables not consumed. */
    private JSONArray userPurchases(String userId, boolean activated) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            boolean consumable = "CONSUMABLE".equals(purchase.getString("productType"));
            boolean listed = activated
                    ? !consumable && purchase.getLong("expiryTime") > System.currentTimeMillis()
                    : consumable && !"CONSUMED".equals(purchase.getString("status"));
            if (listed && purchase.getString("userId").equals(userId)) {
                list.put(purchase);
            }
        }
        return list;
    }

    private static JSONObject iapProduct(String productId) throws JSONException {
        JSONArray products = iapProducts();
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray iapProducts() throws JSONException {
        return new JSONArray(dataFile("iap-products.json"));
    }

    /** The text of one of the stand-in's data files, beside this class. */
    private static String dataFile(String name) throws JSONException {
        try (InputStream in = PlatformServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new JSONException(e.toString());
        }
    }

    private static MockResponse iapAnswer(Object result) throws JSONException {
        JSONObject body = header(true, "SUCCESS").putOpt("result", result);
        body.getJSONObject("header").put("resultCode", 0);
        return answer(200, body);
    }

    private static MockResponse iapError(int code, String message) throws JSONException {
        JSONObject body = header(false, message);
        body.getJSONObject("header").put("resultCode", code);
        return answer(200, body);
    }

    private static JSONObject header(boolean successful, String message) throws JSONException {
        return new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", successful)
                .put("resultMessage", message));
    }

    private static MockResponse answer(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    /**
     * The push server. POST /push/v1/appkeys/{appKey}/tokens registers the token of the body with
     * its user, agreement and language (activated now); GET .../tokens/{token} answers that
     * registration, DELETE .../tokens/{token} drops it; an unknown token answers resultCode 105.
     * POST /push/v1/analytics takes an event (see next). Answers carry resultCode 0 on success.
     */
    private synchronized MockResponse push(String method, String path, JSONObject in) throws JSONException {
        JSONObject answer = new JSONObject().put("resultCode", 0).put("resultMessage", "SUCCESS");
        String[] parts = path.split("/");
        if (path.equals("/push/v1/analytics")) {
            return answer(200, answer);
        }
        if ("POST".equals(method)) {
            JSONObject tokenInfo = new JSONObject(in.toString()).put("activatedDateTime", System.currentTimeMillis());
            pushTokens.put(parts[4] + "/" + tokenInfo.getString("token"), tokenInfo);
            return answer(200, answer.put("tokenInfo", tokenInfo));
        }
        String key = parts[4] + "/" + parts[parts.length - 1];
        JSONObject tokenInfo = "DELETE".equals(method) ? pushTokens.remove(key) : pushTokens.get(key);
        if (tokenInfo == null) {
            return answer(200, answer.put("resultCode", 105).put("resultMessage", "TOKEN_NOT_REGISTERED"));
        }
        return answer(200, answer.put("tokenInfo", tokenInfo).put("token", tokenInfo.getString("token")));
    }

    /**
     * The Gamebase WebSocket protocol: each request is one JSON text with a header (productId,
     * apiId, appId, transactionId...), parameters and payload; each answer carries the request's
     * transactionId and isSuccessful, resultCode and resultMessage in its header.
     */
    private final class GamebaseProtocol extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject request = new JSONObject(text);
                JSONObject header = request.getJSONObject("header");
                String api = header.getString("productId") + "/" + header.getString("apiId");
                String userId = request.getJSONObject("parameters").optString("userId");
                if (!userId.isEmpty()) {
                    connections.put(userId, webSocket);
                }
                queue("/gamebase/" + api).add(request);
                JSONObject answer;
                if (api.equals("presence/heartbeat")) {
                    answer = heartbeat(userId);
                } else if (api.equals("launching/getLaunching")) {
                    answer = launching(header.getString("appId"), request.getJSONObject("parameters"));
                } else if (api.startsWith("iap-backend/")) {
                    answer = gamebaseProducts(header.getString("apiId"), request.getJSONObject("parameters"));
                } else if (api.startsWith("presence/")) {
                    answer = presence(header, request.getJSONObject("payload"));
                } else if (api.equals("launching/getImageNotices")) {
                    answer = imageNotices(header.getString("appId"));
                } else if (api.startsWith("gateway/")) {
                    answer = gateway(header, request.getJSONObject("parameters"), request.getJSONObject("payload"));
                } else {
                    answer = refusal(404, "unknown api " + api);
                }
                answer.getJSONObject("header").put("transactionId", header.getString("transactionId"));
                webSocket.send(answer.toString());
            } catch (Exception e) {
                throw new IllegalStateException("bad request " + text, e);
            }
        }
    }

    /**
     * The launching of a registered app (launching.json, by appId): its customer-service type,
     * stability and app keys as registered, its customer-service URL on this server when it has a
     * customer-service type, and the
     * device language and store code that the request sent.
     */
    private JSONObject launching(String appId, JSONObject parameters) throws JSONException {
        JSONObject app = apps().optJSONObject(appId);
        if (app == null) {
            return refusal(404, "unknown appId " + appId);
        }
        return new JSONObject(app.toString())
                .put("header", header(true, "SUCCESS").getJSONObject("header"))
                .putOpt("csUrl", app.has("csType") ? server.url("/contact/" + appId).toString() : null)
                .put("deviceLanguageCodeFromLaunching", parameters.optString("deviceLanguage"))
                .put("storeCode", parameters.optString("storeCode"));
    }

    /**
     * The Gamebase products of iap-products.json (those with a gamebaseProductId), each joined to
     * its store product: getGamebaseProducts lists the activated ones as products and the others as
     * invalidProducts; getProductWithGamebaseProductId answers the one asked for, if any.
     */
    private JSONObject gamebaseProducts(String apiId, JSONObject parameters) throws JSONException {
        JSONObject answer = new JSONObject().put("header", header(true, "SUCCESS").getJSONObject("header"));
        JSONArray products = iapProducts();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!product.has("gamebaseProductId")) {
                continue;
            }
            JSONObject gamebaseProduct = new JSONObject()
                    .put("gamebaseProductId", product.getString("gamebaseProductId"))
                    .put("gamebaseProductName", product.getString("productName"))
                    .put("marketItemId", product.getString("productId"))
                    .put("isActive", product.getBoolean("activated"));
            if (apiId.equals("getGamebaseProducts")) {
                answer.append(product.getBoolean("activated") ? "products" : "invalidProducts", gamebaseProduct);
            } else if (gamebaseProduct.getString("gamebaseProductId").equals(parameters.optString("gamebaseProductId"))) {
                answer.put("product", gamebaseProduct);
            }
        }
        return answer;
    }

    /**
     * Presence of a user (the header's userId). setUserMeta keeps the user meta sent as the user's
     * last and answers it; completePurchase takes a payment sequence and answers it with the user
     * meta sent, or else the user's last one. A user meta must be a JSON object.
     */
    private synchronized JSONObject presence(JSONObject header, JSONObject payload) throws JSONException {
        String userId = header.optString("userId");
        if (userId.isEmpty()) {
            return refusal(401, "No user.");
        }
        JSONObject userMeta = payload.optJSONObject("userMetaData");
        switch (header.getString("apiId")) {
            case "setUserMeta":
                if (userMeta == null) {
                    return refusal(3, "A userMetaData object is needed.");
                }
                userMetas.put(userId, userMeta);
                return header(true, "SUCCESS").put("userId", userId).put("userMetaData", userMeta);
            case "completePurchase":
                String paySeq = payload.optString("paySeq");
                if (paySeq.isEmpty() || (payload.has("userMetaData") && userMeta == null)) {
                    return refusal(3, "A paySeq and, if sent, a userMetaData object are needed.");
                }
                return header(true, "SUCCESS").put("userId", userId).put("paySeq", paySeq)
                        .putOpt("userMetaData", userMeta != null ? userMeta : userMetas.get(userId));
            default:
                return refusal(404, "unknown api presence/" + header.getString("apiId"));
        }
    }

    /**
     * The image notices of a registered app (imagenotices.json, by appId): the footer height and
     * each page at its path on this server, with its image's size and its click.
     */
    private JSONObject imageNotices(String appId) throws JSONException {
        JSONObject app = new JSONObject(dataFile("imagenotices.json")).optJSONObject(appId);
        if (app == null) {
            return refusal(404, "unknown appId " + appId);
        }
        JSONArray pages = app.getJSONArray("pages");
        JSONArray pageList = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            pageList.put(new JSONObject()
                    .put("imageNoticeId", page.getLong("imageNoticeId"))
                    .put("path", server.url("/imagenotice/" + appId + "/" + page.getLong("imageNoticeId")).toString())
                    .put("imageInfo", new JSONObject().put("width", page.getInt("width")).put("height", page.getInt("height")))
                    .put("clickType", page.getString("clickType"))
                    .put("clickScheme", page.getString("clickScheme")));
        }
        return new JSONObject().put("header", header(true, "SUCCESS").getJSONObject("header"))
                .put("footerHeight", app.getInt("footerHeight"))
                .put("pageList", pageList);
    }

    /**
     * One image-notice page: its image as a block of its size and colour that clicks through, and a
     * footer with "never show today" and close links.
     */
    private static MockResponse imageNoticePage(String appId, String imageNoticeId) throws JSONException {
        JSONObject app = new JSONObject(dataFile("imagenotices.json")).optJSONObject(appId);
        JSONArray pages = app == null ? new JSONArray() : app.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            if (String.valueOf(page.getLong("imageNoticeId")).equals(imageNoticeId)) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(
                        "<html><body style=\"margin:0\"><a href=\"gamebase://imagenotice?action=click\">"
                        + "<div style=\"width:100%;height:" + page.getInt("height") + "px;background:"
                        + page.getString("color") + "\"></div></a><div style=\"height:" + app.getInt("footerHeight")
                        + "px;background:#FFFFFF;color:#000000\">"
                        + "<a href=\"gamebase://imagenotice?action=nevershowtoday\">Don't show again today</a> "
                        + "<a href=\"gamebase://dismiss\">Close</a></div></body></html>");
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * The gateway's APIs. idPLogin takes a registered provider's authorization code (Google's names
     * the account: "4/<account id>/<nonce>") and answers the account's user, a new one the first
     * time, with a fresh access token. The others take the user's id and current token: logout ends
     * the session, withdraw forgets the user, issueShortTermTicket gives a ticket tied to the user
     * and purpose, renewTransferAccount stores the account id (unused by others) and password.
     */
    private synchronized JSONObject gateway(JSONObject header, JSONObject parameters, JSONObject payload)
            throws JSONException {
        String api = header.getString("apiId");
        if (api.equals("idPLogin")) {
            JSONObject idP = payload.getJSONObject("idPInfo");
            String[] code = idP.optString("authorizationCode").split("/");
            JSONObject app = apps().optJSONObject(header.getString("appId"));
            JSONObject registered = app == null ? null : app.getJSONObject("idP").optJSONObject(idP.getString("idPCode"));
            if (registered == null || !registered.getString("clientId").equals(idP.getString("clientId"))
                    || code.length != 3 || !code[0].equals("4")) {
                return refusal(3011, "The provider's login is not valid.");
            }
            String userId = members.computeIfAbsent(idP.getString("idPCode") + ":" + code[1],
                    account -> "SWSF" + (100000 + ++userIds));
            String accessToken = UUID.randomUUID().toString();
            sessions.put(userId, accessToken);
            return header(true, "SUCCESS").put("userId", userId).put("accessToken", accessToken);
        }
        String userId = parameters.optString("userId");
        if (!header.optString("token").equals(sessions.get(userId))) {
            return refusal(401, "Not logged in as " + userId);
        }
        switch (api) {
            case "logout":
                sessions.remove(userId);
                return header(true, "SUCCESS");
            case "withdraw":
                withdraw(userId);
                return header(true, "SUCCESS");
            case "issueShortTermTicket":
                String ticket = UUID.nameUUIDFromBytes((userId + "/" + parameters.getString("purpose") + "/"
                        + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8)).toString();
                return header(true, "SUCCESS").put("ticket", ticket);
            case "renewTransferAccount":
                JSONObject account = payload.getJSONObject("account");
                String id = account.optString("id");
                if (id.isEmpty() || account.optString("password").isEmpty()) {
                    return refusal(3, "An account needs an id and a password.");
                }
                for (Map.Entry<String, JSONObject> other : transferAccounts.entrySet()) {
                    if (!other.getKey().equals(userId) && other.getValue().getString("id").equals(id)) {
                        return refusal(3305, "The account id " + id + " is taken.");
                    }
                }
                transferAccounts.put(userId, account);
                return header(true, "SUCCESS").put("accountId", id);
            default:
                return refusal(404, "unknown api gateway/" + api);
        }
    }

    /** A user's heartbeat: a banned user answers 7, one that is no member (withdrawn, unknown) 6. */
    private synchronized JSONObject heartbeat(String userId) throws JSONException {
        if (banned.contains(userId)) {
            return refusal(7, "The member " + userId + " is banned.");
        }
        if (!members.containsValue(userId)) {
            return refusal(6, "The member " + userId + " is not valid.");
        }
        return header(true, "SUCCESS");
    }

    private static JSONObject refusal(int code, String message) throws JSONException {
        JSONObject refusal = header(false, message);
        refusal.getJSONObject("header").put("resultCode", code);
        return refusal;
    }

    private static JSONObject apps() throws JSONException {
        return new JSONObject(dataFile("launching.json"));
    }
}
