/* Stand-in for Google Play services' sign-in (see GoogleApiClient): a call's status code. */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        // Made-up text; the library's gives the set message, possibly null.
        return statusCode == 0 ? "SUCCESS" : "status " + statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
