/*
 * Builds one indicator record per collect call and queues it with IndicatorSender, which posts it
 * later. The record carries the project id, the service zone name and the policies list. It adds
 * app and device details only when the policies include appDetail. The target URL is fixed at
 * collect time from the current server setting.
 */
package com.pridalio.android.indicator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.launching.LaunchInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Collects the indicators that the project's policies allow; {@link IndicatorSender} sends them.
 */
public class IndicatorCollector {

    private final Context context;
    private final ServiceZone serviceZone;

    public IndicatorCollector(Context context, ServiceZone serviceZone) {
        // Keeps the application context, so a passed Activity is not retained.
        this.context = context.getApplicationContext();
        this.serviceZone = serviceZone;
    }

    public void collect(LaunchInfo launchInfo, List<String> policies) throws MalformedURLException {
        // A malformed server setting throws MalformedURLException here, before anything is queued.
        URL url = new URL(ToastSdk.getServerUrl(context) + IndicatorSender.PATH);
        try {
            JSONObject data = new JSONObject()
                    .put("projectId", launchInfo.getProjectId())
                    .put("serviceZone", serviceZone.name())
                    .put("policies", new JSONArray(policies));
            // Exact, case-sensitive match on the policy name.
            if (policies.contains("appDetail")) {
                data.put("appDetail", new JSONObject()
                        .put("osVersion", Build.VERSION.RELEASE)
                        .put("deviceModel", Build.MODEL)
                        .put("appVersion", context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName));
            }
            IndicatorSender.add(url, data);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // JSON and package lookup failures become unchecked, so nothing is queued for that
            // call.
            throw new IllegalStateException(e);
        }
    }
}
