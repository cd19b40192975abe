/*
 * Stand-in for Google Play services' sign-in screen (see GoogleApiClient). Started by the sign-in
 * intent, it signs in at once the one account of the requested client id (its id derived from the
 * client id, a fresh server auth code that names the account each time) and finishes with it as
 * its result. Only a test's own call (answerNextSignIn) makes the next sign-in end otherwise.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID_TOKEN = "idTokenRequested";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCodeRequested";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    private static int nextStatus = GoogleSignInStatusCodes.SUCCESS;

    /** Test hook: the next sign-in ends with this status (SIGN_IN_CANCELLED: the user cancelled). */
    public static synchronized void answerNextSignIn(int statusCode) {
        nextStatus = statusCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int status;
        synchronized (SignInHubActivity.class) {
            status = nextStatus;
            nextStatus = GoogleSignInStatusCodes.SUCCESS;
        }
        Intent result = new Intent().putExtra(EXTRA_STATUS, status);
        if (status == GoogleSignInStatusCodes.SUCCESS) {
            result.putExtra(EXTRA_ACCOUNT, account(getIntent()));
        }
        setResult(status == GoogleSignInStatusCodes.SUCCESS ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    private static Bundle account(Intent request) {
        String clientId = request.getStringExtra(EXTRA_CLIENT_ID);
        String id = Long.toString(100000000000000000L + (clientId.hashCode() & 0xffffffffL));
        Bundle account = new Bundle();
        account.putString("id", id);
        account.putString("email", "player." + id + "@example.com");
        account.putString("displayName", "Starfighter Player");
        account.putString("givenName", "Starfighter");
        account.putString("familyName", "Player");
        if (request.getBooleanExtra(EXTRA_ID_TOKEN, false)) {
            account.putString("idToken", "idtoken." + clientId + "." + id);
        }
        if (request.getBooleanExtra(EXTRA_SERVER_AUTH_CODE, false)) {
            account.putString("serverAuthCode", "4/" + id + "/" + UUID.randomUUID());
        }
        return account;
    }
}
