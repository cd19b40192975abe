/*
 * Builds and posts user-action events for push messages. getAnalyticsEvent turns an event type and
 * a message into a small JSON object, and sendEvent posts that object to the configured server
 * without waiting for the answer.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports what the user did with a message (e.g. "OPENED") to the push server.
 */
public final class ToastPushAnalytics {

    private static final String TAG = "ToastPushAnalytics";

    private ToastPushAnalytics() {
    }

    public static JSONObject getAnalyticsEvent(Context context, String eventType, ToastPushMessage message) {
        JSONObject event = new JSONObject();
        try {
            // Fields are added in order, so if message is null the NullPointerException is caught
            // below and the event keeps only "event"; a null message id leaves "messageId" out,
            // since org.json drops a key whose value is null.
            event.put("event", eventType).put("messageId", message.getMessageId())
                    .put("eventDateTime", System.currentTimeMillis());
        } catch (Exception e) {
            PushLog.e(TAG, "Invalid event", e);
        }
        return event;
    }

    /**
     * Sent in the background; a failure is only logged.
     */
    public static void sendEvent(Context context, JSONObject event) {
        Request request = new Request.Builder().url(ToastSdk.getServerUrl(context) + "/push/v1/analytics")
                .post(RequestBody.create(event.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        // enqueue returns at once, and OkHttp calls back on its own threads.
        ToastSdk.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLog.e(TAG, "Failed to send " + event, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection; the status code is not checked, so an error
                // response goes unnoticed.
                response.close();
            }
        });
    }
}
