/*
 * Stand-in for the game platform's servers, on okhttp's MockWebServer at 127.0.0.1 and the port
 * that the manifest's com.pridalio.sdk.ServerUrl setting names. Each answer is computed from the
 * request; what clients register is kept for later queries. Tests and the example start it.
 */
package com.pridalio.android.stub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();

    /** Starts the stand-in once for this process, on the port of the app's server setting. */
    public static synchronized PlatformServer start(Context context) throws Exception {
        if (running == null) {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            int port = Uri.parse(metaData.getString("com.pridalio.sdk.ServerUrl")).getPort();
            PlatformServer platform = new PlatformServer();
            platform.server.setDispatcher(platform);
            platform.server.start(InetAddress.getByName("127.0.0.1"), port);
            running = platform;
        }
        return running;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("/gamebase".equals(request.getPath())) {
            return new MockResponse().withWebSocketUpgrade(new GamebaseProtocol());
        }
        return new MockResponse().setResponseCode(404);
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
                JSONObject answer;
                if (api.equals("launching/getLaunching")) {
                    answer = launching(header.getString("appId"), request.getJSONObject("parameters"));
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
     * stability and app keys as registered, its customer-service URL on this server, and the
     * device language and store code that the request sent.
     */
    private JSONObject launching(String appId, JSONObject parameters) throws Exception {
        JSONObject app = apps().optJSONObject(appId);
        if (app == null) {
            return refusal(404, "unknown appId " + appId);
        }
        JSONObject answer = new JSONObject(app.toString())
                .put("csUrl", server.url("/contact/" + appId).toString())
                .put("deviceLanguageCodeFromLaunching", parameters.optString("deviceLanguage"))
                .put("storeCode", parameters.optString("storeCode"));
        return answer.put("header", new JSONObject().put("isSuccessful", true)
                .put("resultCode", 0).put("resultMessage", "SUCCESS"));
    }

    private static JSONObject refusal(int code, String message) throws JSONException {
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", false)
                .put("resultCode", code).put("resultMessage", message));
    }

    private static JSONObject apps() throws Exception {
        try (InputStream in = PlatformServer.class.getResourceAsStream("launching.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
