/*
 * Stand-in for the game platform's servers, on okhttp's MockWebServer at 127.0.0.1 and the port
 * that the manifest's com.pridalio.sdk.ServerUrl setting names. Each answer is computed from the
 * request; what clients register is kept for later queries. Tests and the example start it.
 */
package com.pridalio.android.stub;

import android.content.Context;
import android.net.Uri;

import com.pridalio.android.ToastSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer extends Dispatcher {

    private static PlatformServer running;

    private final MockWebServer server = new MockWebServer();

    /** What reached each path, in order: a POST's JSON body, or a GET's query parameters. */
    private final Map<String, BlockingQueue<JSONObject>> received = new ConcurrentHashMap<>();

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

    /** The next request that reached the path, waiting up to the timeout; null when none came. */
    public JSONObject next(String path, long timeoutMillis) throws InterruptedException {
        return queue(path).poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private BlockingQueue<JSONObject> queue(String path) {
        return received.computeIfAbsent(path, key -> new LinkedBlockingQueue<>());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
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
}
