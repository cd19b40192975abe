/*
 * Bridges Android's activity callbacks to the SDK's own listener interface and counts activity
 * creations. startTracking registers one platform callback for each new application. Each platform
 * event is counted where that applies and then passed to the listeners kept in a copy-on-write
 * list. Listeners should be registered after startTracking, because it clears the list.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the application's created activities and hands its activity events to the SDK's
 * callbacks. A callback may unregister itself while it is called.
 */
public final class ActivityLifecycleTracker {

    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Loops run over a snapshot of the list, so a listener that unregisters itself or another
     * listener during a call does not disturb the loop; adding the same listener twice makes it
     * called twice, and remove drops one copy.
     */
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private static Application trackedApplication;
    private static int createdActivityCount;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts counting the application's activities; a second call for the same application does
     * nothing.
     */
    public static synchronized void startTracking(Application application) {
        // Identity comparison: the same Application object again returns here without resetting
        // the count or the listeners.
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        // A different application restarts the count at zero and drops every listener, including
        // any added before the first call.
        createdActivityCount = 0;
        callbacks.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This is the same lock the synchronized static methods use, so
                // getCreatedActivityCount never reads a half-done increment; listeners are called
                // outside the lock. Example: three activities created and one destroyed still
                // reads 3, since nothing decrements the count.
                synchronized (ActivityLifecycleTracker.class) {
                    createdActivityCount++;
                }
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                callbacks.forEach(callback -> callback.onActivityStarted(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                callbacks.forEach(callback -> callback.onActivityResumed(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                callbacks.forEach(callback -> callback.onActivityPaused(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                callbacks.forEach(callback -> callback.onActivityStopped(activity));
            }

            // Not forwarded, since the SDK's callback interface has no save-state event.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                callbacks.forEach(callback -> callback.onActivityDestroyed(activity));
            }
        });
    }

    public static synchronized int getCreatedActivityCount() {
        return createdActivityCount;
    }

    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }
}
