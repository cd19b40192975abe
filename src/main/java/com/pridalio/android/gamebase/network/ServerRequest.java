/*
 * ServerRequest collects a request's header, parameters and payload in three insertion-ordered
 * maps that callers fill through the put methods. It turns them into one JSON text each time the
 * request is sent. The transaction id goes only into a copy of the header, so one request object
 * can be sent again under a new id. The apiId is also kept as a field, and HeartbeatManager uses
 * it to name refusal errors.
 */
package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the Gamebase server: a header (product, apiId, apiVersion, appId, token and the
 * transaction id given when it is sent), parameters and payload, sent as one JSON text.
 */
public class ServerRequest {

    private static final int DEFAULT_TIMEOUT_SEC = 5;

    /**
     * LinkedHashMap keeps keys in put order, so the JSON shows productId, apiId, apiVersion, appId
     * and token first, then any putHeader keys, then transactionId.
     */
    private final Map<String, Object> header = new LinkedHashMap<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final Map<String, Object> payload = new LinkedHashMap<>();
    private final String apiId;
    private final int timeoutSec;

    public ServerRequest(String productId, String apiId, String apiVersion, String appId) {
        this(productId, apiId, apiVersion, appId, null, DEFAULT_TIMEOUT_SEC);
    }

    public ServerRequest(String productId, String apiId, String apiVersion, String appId,
                         String token, int timeoutSec) {
        this.apiId = apiId;
        this.timeoutSec = timeoutSec;
        header.put("productId", productId);
        header.put("apiId", apiId);
        header.put("apiVersion", apiVersion);
        header.put("appId", appId);
        // The token key is always present and holds null when the four-argument constructor is
        // used.
        header.put("token", token);
    }

    /**
     * Putting an existing key replaces its value, e.g. a new token. A transactionId put here is
     * overwritten when the request is sent.
     */
    public void putHeader(String key, Object value) {
        header.put(key, value);
    }

    public void putParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void putPayload(String key, Object value) {
        payload.put(key, value);
    }

    public String getApiId() {
        return apiId;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    /** The text sent for this request under the given transaction id. */
    public String toJsonString(String transactionId) {
        Map<String, Object> sentHeader = new LinkedHashMap<>(header);
        sentHeader.put("transactionId", transactionId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("header", sentHeader);
        json.put("parameters", parameters);
        json.put("payload", payload);
        return JsonUtil.toJson(json);
    }
}
