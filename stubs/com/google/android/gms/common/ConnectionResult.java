/*
 * Stand-in for Google Play services' sign-in (see GoogleApiClient): why a connection failed. The
 * stand-in's connections do not fail, so nothing creates one here, and none has a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return "Google Play services error " + errorCode;
    }
}
