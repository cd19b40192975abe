/*
 * Receives the activity, the web view and the scheme that was met, and returns a boolean telling
 * whether the listener handles it.
 */
package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles a custom-scheme URL met in the SDK's web view. It travels to the web view screen in the
 * launching intent, hence Parcelable.
 */
public interface CustomSchemeListener extends Parcelable {
    boolean shouldHandleCustomScheme(Activity activity, WebView view, String scheme);
}
