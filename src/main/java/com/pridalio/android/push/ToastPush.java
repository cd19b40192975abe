/*
 * Each public call copies the push type and configuration under the class lock and queues work on
 * a shared background executor. That work checks both values, runs a step that builds and sends
 * the request, and turns the server answer into a PushResult plus a value taken from the JSON.
 * Both reach the callback through the UI-thread helper. A missing configuration, an unsupported
 * type and an exception thrown while sending all become result codes instead of exceptions thrown
 * to the caller.
 */
package com.pridalio.android.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The push SDK's entry: registers this device's push token with the push server (at the server
 * setting) under the current user and agreement, queries and removes that registration. Calls run
 * off the main thread; their callbacks run on it. initialize may be called again at any time: it
 * only replaces the push type and the configuration.
 */
public final class ToastPush {

    private static final String FCM = "FCM";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final ExecutorService executor = new NamedExecutor("push-api").getExecutor();

    /**
     * Written only in synchronized initialize and read only under the same lock in call, so the
     * two fields are always seen as a pair.
     */
    private static String pushType;
    private static ToastPushConfiguration configuration;

    private ToastPush() {
    }

    public static synchronized void initialize(String pushType, ToastPushConfiguration configuration) {
        ToastPush.pushType = pushType;
        ToastPush.configuration = configuration;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    public static void registerToken(Context context, final ToastPushAgreement agreement,
                                     final RegisterTokenCallback callback) {
        // The user ID is read on the calling thread, so the request uses the ID set at call time,
        // not the one set when it runs.
        final String userId = ToastCore.getInstance().getUserId();
        call(context, callback::onRegister, config -> {
            // The check runs inside the exchange, so the missing-user result still passes through
            // the executor and reaches the callback on the main thread.
            if (TextUtil.isEmpty(userId)) {
                return new Answer(new PushResult(PushResult.USER_ID_NOT_REGISTERED, "No user id is set.", null), null);
            }
            // An unset language is written as JSONObject.NULL because org.json's put with a Java
            // null removes the key instead of writing null.
            JSONObject body = new JSONObject()
                    .put("pushType", pushType)
                    .put("token", FirebaseInstanceId.getInstance().getToken())
                    .put("userId", userId)
                    .put("country", Locale.getDefault().getCountry())
                    .put("timeZone", TimeZone.getDefault().getID())
                    .put("language", config.getLanguage() != null ? config.getLanguage() : JSONObject.NULL)
                    .put("agreement", new JSONObject()
                            .put("notifications", agreement.allowNotifications())
                            .put("advertisements", agreement.allowAdvertisements())
                            .put("nightAdvertisements", agreement.allowNightAdvertisements()));
            // An empty path posts to the tokens collection itself; query and unregister append "/"
            // and the current token.
            return send(config, "", "POST", RequestBody.create(body.toString(), JSON));
        }, answer -> answer.tokenInfo());
    }

    public static void unregisterToken(Context context, final UnregisterTokenCallback callback) {
        // The callback gets the "token" field of a successful answer, an empty string if that
        // field is absent, or null on any failure.
        call(context, callback::onUnregister, config -> send(config, "/" + token(), "DELETE", null),
                answer -> answer.json == null ? null : answer.json.optString("token"));
    }

    public static void queryTokenInfo(Context context, final QueryTokenInfoCallback callback) {
        call(context, callback::onQuery, config -> send(config, "/" + token(), "GET", null),
                answer -> answer.tokenInfo());
    }

    private static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Checks the initialisation and the push type, runs the request off the main thread and hands
     * its result and the value taken from the answer to the callback on the main thread.
     */
    private static <T> void call(Context context, final Callback<T> callback, final Exchange exchange,
                                 final Extract<T> extract) {
        final String type;
        final ToastPushConfiguration config;
        // Both values are copied in one locked block, so a concurrent initialize cannot pair a new
        // type with an old configuration.
        synchronized (ToastPush.class) {
            type = pushType;
            config = configuration;
        }
        executor.execute(() -> {
            Answer answer;
            // A missing configuration is checked first. The type is then compared with FCM
            // ignoring case, so "fcm" passes, while a null type with a configuration gives
            // UNSUPPORTED_PUSH_TYPE with "null" in the message.
            if (config == null) {
                answer = new Answer(new PushResult(PushResult.NOT_INITIALIZE, "ToastPush is not initialized.", null), null);
            } else if (!FCM.equalsIgnoreCase(type)) {
                answer = new Answer(new PushResult(PushResult.UNSUPPORTED_PUSH_TYPE, "Unsupported push type: " + type, null), null);
            } else {
                try {
                    answer = exchange.run(config);
                } catch (Exception e) {
                    answer = new Answer(new PushResult(PushResult.API_SERVER_ERROR, e.toString(), e), null);
                }
            }
            final Answer finalAnswer = answer;
            // The extract step also runs on the main thread, inside the posted callback.
            UiThreadHelper.runOnUiThread(() -> callback.on(finalAnswer.result, extract.from(finalAnswer)));
        });
    }

    /**
     * The server answers {"resultCode", "resultMessage", ...}; a code other than 0 is the failure.
     */
    private static Answer send(ToastPushConfiguration config, String path, String method, RequestBody body)
            throws Exception {
        // For example, path "/abc" gives the server URL followed by /push/v1/appkeys/, the app
        // key, /tokens/abc.
        Request request = new Request.Builder()
                .url(ToastSdk.getServerUrl(config.getContext()) + "/push/v1/appkeys/" + config.getAppKey() + "/tokens" + path)
                .method(method, body)
                .build();
        try (Response response = ToastSdk.getHttpClient().newCall(request).execute()) {
            // A non-2xx response is reported with its HTTP code, and its body is not read.
            if (!response.isSuccessful()) {
                return new Answer(new PushResult(PushResult.API_SERVER_ERROR, "HTTP " + response.code(), null), null);
            }
            JSONObject json = new JSONObject(response.body().string());
            // A missing resultCode counts as 104, so a 200 answer without a code still fails. The
            // JSON is kept only for code 0, so every extract step yields null on failure.
            int code = json.optInt("resultCode", PushResult.API_SERVER_ERROR);
            return new Answer(new PushResult(code, json.optString("resultMessage"), null), code == PushResult.OK ? json : null);
        }
    }

    private static final class Answer {
        final PushResult result;
        final JSONObject json;

        Answer(PushResult result, JSONObject json) {
            this.result = result;
            this.json = json;
        }

        /**
         * Null when the answer has no JSON or no tokenInfo object.
         */
        TokenInfo tokenInfo() {
            JSONObject info = json == null ? null : json.optJSONObject("tokenInfo");
            return info == null ? null : new TokenInfo(info);
        }
    }

    private interface Exchange {
        Answer run(ToastPushConfiguration config) throws Exception;
    }

    private interface Extract<T> {
        T from(Answer answer);
    }

    private interface Callback<T> {
        void on(PushResult result, T value);
    }
}
