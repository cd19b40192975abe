package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.indicator.IndicatorCollector;
import com.pridalio.android.launching.LaunchInfoProvider;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * {@link ToastCore} contains the Toast Core fundamental identifiers such as project ID,
 * installation ID and session ID.
 */
public class ToastCore {

    public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    private static final String TAG = "ToastCore";

    private static final String PROJECT_ID_KEY = "com.pridalio.sdk.ToastProjectId";
    private static final String LAUNCH_ZONE_KEY = "com.pridalio.sdk.launching.ServiceZone";
    private static final String INDICATOR_ZONE_KEY = "com.pridalio.sdk.indicator.collector.ServiceZone";

    private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";
    private static final String INSTALLATION_ID_KEY = "com.pridalio.InstallationId";
    private static final String DEVICE_ID_KEY = "com.pridalio.DeviceId";

    private final Object userIdLock = new Object();

    private Context appContext;
    private ToastCoreProcessor processor;

    private String randomId;
    private String sessionId;
    private String projectId;
    private String installationId;
    private String deviceId;
    private String userId;

    private ServiceZone launchZone = ServiceZone.REAL;
    private ServiceZone indicatorZone = ServiceZone.REAL;
    private SecurePreferences preferences;

    private ToastCore() {}

    public static ToastCore getInstance() {
        return ToastCoreHolder.INSTANCE;
    }

    void initialize(Context context) {
        this.appContext = context.getApplicationContext();

        readManifestMetaData(context);

        if (!TextUtil.isEmpty(projectId)) {
            LaunchInfoProvider launchInfoProvider =
                    new LaunchInfoProvider(context, launchZone, projectId);
            IndicatorCollector indicatorCollector = new IndicatorCollector(context, indicatorZone);
            processor = new ToastCoreProcessor(context, launchInfoProvider, indicatorCollector);
        }

        // Tracked once the processor exists, so that the first session activates it.
        trackActivities((Application) appContext);
    }

    public Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException(
                    "You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
        }
        return appContext;
    }

    void setOptionalPolicies(List<String> optionalPolicies) {
        if (processor != null) {
            processor.setOptionalPolicies(optionalPolicies);
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            SecurePreferences preferences = getPreferences(context);
            installationId = preferences.getString(INSTALLATION_ID_KEY, newRandomId());
            preferences.putString(INSTALLATION_ID_KEY, installationId);
        }
        return installationId;
    }

    public synchronized String getRandomId() {
        if (randomId == null) {
            randomId = newRandomId();
        }
        return randomId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SecurePreferences preferences = getPreferences(context);
            deviceId = preferences.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                // The device ID has never been successfully created.
                UUID id = null;
                String androidId = DeviceInfo.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        id = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace(); // Unlikely to happen
                    }
                }
                deviceId = id != null ? id.toString() : newRandomId();
                preferences.putString(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    public void setUserId(String userId) {
        synchronized (userIdLock) {
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;
                Intent intent = new Intent(USER_ID_CHANGED_ACTION);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    public String getUserId() {
        synchronized (userIdLock) {
            return userId;
        }
    }

    private synchronized SecurePreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return preferences;
    }

    /**
     * Activities are counted in order to track a session.
     *
     * Without the first activity, the launch information will not be retrieved.
     */
    private void trackActivities(Application application) {
        ActivityLifecycleTracker.startTracking(application);
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            // An activity has already been created.
            startSession();
        } else {
            // Waiting for the first activity.
            ActivityLifecycleTracker.ActivityLifecycleCallbacks callback =
                    new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity) {
                    ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                    startSession();
                }

                @Override public void onActivityResumed(Activity activity) {}
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityStarted(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivityDestroyed(Activity activity) {}

            };
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(callback);
        }
    }

    private void startSession() {
        sessionId = newRandomId();
        if (processor != null) {
            processor.activate();
        }
    }

    private static String newRandomId() {
        return UUID.randomUUID().toString();
    }

    private void readManifestMetaData(Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (appInfo == null || appInfo.metaData == null) {
            return;
        }
        Object projectIdValue = appInfo.metaData.get(PROJECT_ID_KEY);
        if (projectIdValue instanceof String) {
            projectId = (String) projectIdValue;
        }
        Object launchZoneValue = appInfo.metaData.get(LAUNCH_ZONE_KEY);
        Object indicatorZoneValue = appInfo.metaData.get(INDICATOR_ZONE_KEY);
        if (launchZoneValue instanceof String) {
            launchZone = ServiceZone.toServiceZone((String) launchZoneValue, ServiceZone.REAL);
        }
        if (indicatorZoneValue instanceof String) {
            indicatorZone = ServiceZone.toServiceZone((String) indicatorZoneValue, ServiceZone.REAL);
        }
    }

    private static class ToastCoreHolder {

        private static final ToastCore INSTANCE = new ToastCore();

    }

}
