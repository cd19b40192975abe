/*
 * Builds one JSON body per log entry, merging the logger's standing user fields with the entry's
 * own. The body is posted to the collector URL on one background thread that all loggers share, so
 * entries go out one at a time in submission order. A post that fails with an IOException keeps
 * the entry and its body in an ordered map, and the next log call resends that map's contents
 * before its own entry. The listener is told of success, refusal, saving or a parse error for each
 * entry.
 */
package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends log entries of one project (app key) to the log collector at the server setting, one
 * request an entry, in the order they were logged. An entry that cannot reach the collector is
 * saved and sent again before the next one.
 */
public class Logger {

    /**
     * Static and single-threaded, so every Logger shares one queue and posts queued through log
     * never overlap.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String collectorUrl;
    private final LoggerConfiguration configuration;
    /**
     * Concurrent because setUserField runs on caller threads while toJson copies the map.
     */
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    /**
     * Insertion-ordered, so saved entries are resent oldest first. It is guarded by its own
     * monitor because post can add to it from the sender thread and from a logNow caller at the
     * same time.
     */
    private final Map<LogEntry, String> saved = new LinkedHashMap<>();
    /**
     * Volatile so that a listener set on another thread is seen by the sender thread. post reads
     * it once into a local, so all callbacks for one entry go to the same listener.
     */
    private volatile ToastLoggerListener listener;

    Logger(Context context, LoggerConfiguration configuration) {
        // The application context is kept, which outlives any single activity.
        this.context = context.getApplicationContext();
        this.collectorUrl = ToastSdk.getServerUrl(context) + "/logger/v1/log";
        this.configuration = configuration;
    }

    public void debug(String logType, String message, Map<String, ?> fields) {
        log(LogLevel.DEBUG, logType, message, fields);
    }

    public void info(String logType, String message, Map<String, ?> fields) {
        log(LogLevel.INFO, logType, message, fields);
    }

    public void warn(String logType, String message, Map<String, ?> fields) {
        log(LogLevel.WARN, logType, message, fields);
    }

    public void error(String logType, String message, Map<String, ?> fields) {
        log(LogLevel.ERROR, logType, message, fields);
    }

    public void fatal(String logType, String message, Map<String, ?> fields) {
        log(LogLevel.FATAL, logType, message, fields);
    }

    private void log(LogLevel level, String logType, String message, Map<String, ?> fields) {
        log(LogEntry.newBuilder().setLogType(logType).setLogLevel(level).setLogMessage(message)
                .setUserFields(fields).build());
    }

    /**
     * Every later entry carries the field.
     */
    public void setUserField(String key, Object value) {
        userFields.put(key, value);
    }

    void setListener(ToastLoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the entry in the background with the logger's user fields as they are now.
     */
    public void log(final LogEntry entry) {
        // The body is built on the calling thread, so it carries the user fields, device ID and
        // session ID as they are at the call, not at send time.
        final String body = toJson(entry);
        SENDER.execute(() -> {
            Map<LogEntry, String> retry;
            // The map is copied and cleared under the lock, and the copy is posted outside it. An
            // entry that fails again is put back by post into the emptied map. For example, saved
            // A and B with the network still down end as A, B, then the new entry C.
            synchronized (saved) {
                retry = new LinkedHashMap<>(saved);
                saved.clear();
            }
            retry.forEach(this::post);
            post(entry, body);
        });
    }

    /**
     * Sends the entry on the calling thread.
     */
    void logNow(LogEntry entry) {
        // Blocks the caller until the collector answers. It skips the sender queue and does not
        // resend saved entries first.
        post(entry, toJson(entry));
    }

    private void post(LogEntry entry, String body) {
        ToastLoggerListener listener = this.listener;
        Request request = new Request.Builder().url(collectorUrl)
                .post(RequestBody.create(body, MediaType.get("application/json")))
                .build();
        try (Response response = ToastSdk.getHttpClient().newCall(request).execute()) {
            // Success needs a "header" object whose isSuccessful is true. Any other answer,
            // including a non-2xx response with a JSON body, goes to onError with the header's
            // resultMessage, or with the HTTP status code when there is no header.
            JSONObject header = new JSONObject(response.body().string()).optJSONObject("header");
            if (header != null && header.optBoolean("isSuccessful")) {
                if (listener != null) {
                    listener.onSuccess(entry);
                }
            } else if (listener != null) {
                listener.onError(entry, new IllegalStateException("The log collector refused the entry: "
                        + (header != null ? header.optString("resultMessage") : response.code())));
            }
        } catch (IOException e) {
            // Only network-level failures keep the entry for resending; a refused entry or an
            // unparsable answer is reported and dropped.
            synchronized (saved) {
                saved.put(entry, body);
            }
            if (listener != null) {
                listener.onSave(entry);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(entry, e);
            }
        }
    }

    private String toJson(LogEntry entry) {
        // The entry's fields are copied over the logger's, so the entry wins on a key clash. For
        // example, logger {"a":1} and entry {"a":2} send "a":2.
        Map<String, Object> fields = new HashMap<>(userFields);
        if (entry.getUserFields() != null) {
            fields.putAll(entry.getUserFields());
        }
        try {
            return new JSONObject()
                    .put("projectName", configuration.getAppKey())
                    .put("serviceZone", configuration.getServiceZone().name())
                    .put("logType", entry.getLogType())
                    .put("logLevel", entry.getLogLevel().name())
                    .put("body", entry.getLogMessage())
                    .put("transactionID", entry.getTransactionId())
                    .put("createTime", entry.getCreateTime())
                    .put("deviceID", ToastCore.getInstance().getDeviceId(context))
                    .put("sessionID", ToastCore.getInstance().getSessionId())
                    .put("userFields", new JSONObject(fields))
                    .toString();
        } catch (JSONException e) {
            // JSONException is rethrown unchecked and so reaches the caller of log or logNow.
            throw new IllegalArgumentException(e);
        }
    }
}
