/*
 * Queues indicator records in a static map shared across the process and posts them when send is
 * called. add and send lock on the class. send takes a snapshot and empties the queue, then stamps
 * each record with the tag, package name and device id and enqueues an asynchronous POST. Outcomes
 * are only logged.
 */
package com.pridalio.android.indicator;

import android.content.Context;

import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the collected indicators, or a bare one, under a tag to the indicator collector at the
 * server setting, in the background.
 */
public final class IndicatorSender {

    static final String PATH = "/indicator/v1/collect";

    /**
     * Keyed by the record object, which JSONObject compares by identity, so every add becomes its
     * own entry, kept in insertion order.
     */
    private static final Map<JSONObject, URL> collected = new LinkedHashMap<>();

    private IndicatorSender() {
    }

    static synchronized void add(URL url, JSONObject data) {
        collected.put(data, url);
    }

    public static void send(Context context, String tag) {
        Map<JSONObject, URL> records;
        synchronized (IndicatorSender.class) {
            records = new LinkedHashMap<>(collected);
            // Emptied under the lock, so records added during sending wait for the next send.
            // Records already taken are not re-queued when a post fails.
            collected.clear();
        }
        if (records.isEmpty()) {
            // With nothing queued, one bare record still goes out, to the current server setting
            // rather than to a URL captured by collect.
            records.put(new JSONObject(), HttpUrl.get(ToastSdk.getServerUrl(context) + PATH).url());
        }
        for (Map.Entry<JSONObject, URL> record : records.entrySet()) {
            try {
                record.getKey().put("tag", tag)
                        .put("packageName", context.getPackageName())
                        .put("deviceID", ToastCore.getInstance().getDeviceId(context));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Request request = new Request.Builder().url(record.getValue())
                    .post(RequestBody.create(record.getKey().toString(), MediaType.get("application/json")))
                    .build();
            ToastSdk.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ToastLog.d("IndicatorSender", tag + " indicator answered " + response.code());
                    // Closing releases the connection; the body is never read.
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    ToastLog.d("IndicatorSender", tag + " indicator failed: " + e);
                }
            });
        }
    }
}
