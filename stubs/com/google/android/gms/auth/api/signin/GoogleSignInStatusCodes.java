/* Stand-in for Google Play services' sign-in (see GoogleApiClient): the sign-in status codes. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
