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

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JSONObject> pushTokens = new HashMap<>();
    /** The push events (such as a notification opened) that the app reported, in order. */
    public final List<JSONObject> pushEvents = new CopyOnWriteArrayList<>();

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
        String path = request.getRequestUrl().encodedPath();
        try {
            if (path.startsWith("/push/")) {
                return new MockResponse().setBody(push(request, path).toString());
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400);
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * The push server. POST /push/v1/appkeys/{appKey}/tokens registers the token of the body with
     * its user, agreement and language (activated now); GET .../tokens/{token} answers that
     * registration, DELETE .../tokens/{token} drops it; an unknown token answers resultCode 105.
     * POST /push/v1/analytics records an event. Answers carry resultCode 0 on success.
     */
    private synchronized JSONObject push(RecordedRequest request, String path) throws JSONException {
        JSONObject answer = new JSONObject().put("resultCode", 0).put("resultMessage", "SUCCESS");
        if (path.equals("/push/v1/analytics")) {
            pushEvents.add(new JSONObject(request.getBody().readUtf8()));
            return answer;
        }
        String[] parts = path.split("/");
        if (request.getMethod().equals("POST")) {
            JSONObject tokenInfo = new JSONObject(request.getBody().readUtf8())
                    .put("activatedDateTime", System.currentTimeMillis());
            pushTokens.put(parts[4] + "/" + tokenInfo.getString("token"), tokenInfo);
            return answer.put("tokenInfo", tokenInfo);
        }
        String key = parts[4] + "/" + parts[parts.length - 1];
        JSONObject tokenInfo = request.getMethod().equals("DELETE") ? pushTokens.remove(key) : pushTokens.get(key);
        if (tokenInfo == null) {
            return answer.put("resultCode", 105).put("resultMessage", "TOKEN_NOT_REGISTERED");
        }
        return answer.put("tokenInfo", tokenInfo).put("token", tokenInfo.getString("token"));
    }
}
