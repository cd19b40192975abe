/*
 * Keeps a single activity listener; each setListener call replaces the previous one, and passing
 * null clears it.
 */
package com.pridalio.android.iap.google.support;

/** Holds the listener that hears when the store's billing activity is destroyed. */
public class ActivityListenerHolder {

    private ActivityListener listener;

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public interface ActivityListener {
        void onActivityDestroyed();
    }
}
