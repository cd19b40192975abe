/*
 * Fetches launch information with a blocking GET to {server}/launching/v1/launch-info, with
 * projectId and the zone name as query parameters. Run it off the main thread, where Android
 * forbids network calls.
 */
package com.pridalio.android.launching;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the project's launch information from the launching server at the server setting.
 */
public class LaunchInfoProvider {

    private final Context context;
    private final ServiceZone serviceZone;
    private final String projectId;

    public LaunchInfoProvider(Context context, ServiceZone serviceZone, String projectId) {
        this.context = context.getApplicationContext();
        this.serviceZone = serviceZone;
        this.projectId = projectId;
    }

    /**
     * Blocks until the server answers; null when no launch information could be read.
     */
    public LaunchInfo getLaunchInfo() {
        // Built outside the try, so a malformed server setting throws instead of returning null.
        HttpUrl url = HttpUrl.get(ToastSdk.getServerUrl(context)).newBuilder()
                .addPathSegments("launching/v1/launch-info")
                .addQueryParameter("projectId", projectId)
                .addQueryParameter("serviceZone", serviceZone.name())
                .build();
        try (Response response = ToastSdk.getHttpClient().newCall(
                new Request.Builder().url(url).build()).execute()) {
            // Any non-2xx answer gives null after a debug log, and the body is not read.
            if (!response.isSuccessful()) {
                ToastLog.d("LaunchInfoProvider", "Launch information refused: " + response.code());
                return null;
            }
            return new LaunchInfo(new JSONObject(response.body().string()));
        } catch (Exception e) {
            ToastLog.d("LaunchInfoProvider", "Launch information failed: " + e);
            return null;
        }
    }
}
