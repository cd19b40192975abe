/*
 * Calls the IAP server with blocking OkHttp requests. The builder fixes package name, app key,
 * service zone and store code, and setServerUrl must run before any request because call builds
 * every URL from it. Each public method picks a path and either a user id query (GET) or a JSON
 * body (POST). call then unwraps the shared header and turns refusals and transport or JSON
 * failures into MobillException.
 */
package com.pridalio.android.iap.mobill;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapResults;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the IAP server (products, reservations, receipt verification, purchase status and the
 * user's purchases) over HTTP, at {server}/iap/v1/apps/{appKey}/... Every answer is
 * {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}. Calls block: run them off
 * the UI thread.
 */
public class MobillClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One OkHttp client per MobillClient, so connections are reused across this client's requests.
     */
    private final OkHttpClient http = new OkHttpClient();
    private final String packageName;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String storeCode;
    /**
     * Set only by setServerUrl. If it is unset or malformed when a request runs, HttpUrl.get
     * throws an unchecked exception rather than MobillException.
     */
    private String serverUrl;

    private MobillClient(Builder builder) {
        this.packageName = builder.packageName;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.storeCode = builder.storeCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /** The server's address, from the app's server setting. */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public JSONArray requestProducts() throws MobillException {
        return (JSONArray) call("products", null, null);
    }

    /** body: productId, productSeq, productType, userId, price, priceCurrencyCode, developerPayload, extras. */
    public JSONObject requestReservation(JSONObject body) throws MobillException {
        return (JSONObject) call("reservations", null, body);
    }

    public JSONObject requestVerification(VerificationParams params) throws MobillException {
        // The params' body is passed by reference and call adds packageName and storeCode to it,
        // so a reused params object already carries them.
        return (JSONObject) call("purchases/verify", null, params.body);
    }

    public void requestStatusChange(String accessToken, String status) throws MobillException {
        try {
            // The answer's result is discarded; only a refusal or a failure reaches the caller.
            call("purchases/status", null, new JSONObject().put("accessToken", accessToken).put("status", status));
        } catch (JSONException e) {
            throw new MobillException(new MobillResult(IapResults.NETWORK_ERROR, e.getMessage()), e);
        }
    }

    public JSONArray requestConsumablePurchases(String userId) throws MobillException {
        return (JSONArray) call("purchases/consumable", userId, null);
    }

    public JSONArray requestActivatedPurchases(String userId) throws MobillException {
        return (JSONArray) call("purchases/activated", userId, null);
    }

    /** A GET without body, else a POST of the body with the package name and store code added. */
    private Object call(String path, String userId, JSONObject body) throws MobillException {
        HttpUrl.Builder url = HttpUrl.get(serverUrl).newBuilder()
                .addPathSegments("iap/v1/apps").addPathSegment(appKey).addPathSegments(path)
                .addQueryParameter("storeCode", storeCode);
        if (userId != null) {
            url.addQueryParameter("userId", userId);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        try {
            // Without a body the request stays a GET; with one, the caller's object is changed
            // before it is posted.
            if (body != null) {
                body.put("packageName", packageName).put("storeCode", storeCode);
                request.post(RequestBody.create(body.toString(), JSON));
            }
            try (Response response = http.newCall(request.build()).execute()) {
                // The body is parsed whatever the HTTP status, so an error page that isn't JSON
                // surfaces as NETWORK_ERROR through JSONException.
                JSONObject answer = new JSONObject(response.body().string());
                JSONObject header = answer.getJSONObject("header");
                // A refusal carries the server's own code and message and no cause. Since it is
                // neither IOException nor JSONException, it passes the outer catch unchanged.
                if (!header.getBoolean("isSuccessful")) {
                    throw new MobillException(new MobillResult(header.getInt("resultCode"),
                            header.optString("resultMessage")), null);
                }
                // opt gives null when there is no result. The typed request methods cast it, so
                // the result must have the shape they expect.
                return answer.opt("result");
            }
        } catch (IOException | JSONException e) {
            throw new MobillException(new MobillResult(IapResults.NETWORK_ERROR, e.toString()), e);
        }
    }

    /**
     * Performs no checks, so any field left unset reaches the client as null.
     */
    public static class Builder {
        private String packageName;
        private String appKey;
        private ServiceZone serviceZone;
        private String storeCode;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public MobillClient build() {
            return new MobillClient(this);
        }
    }
}
