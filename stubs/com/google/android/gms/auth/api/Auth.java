/*
 * Stand-in for Google Play services' sign-in (see GoogleApiClient): the sign-in API. Its intent
 * starts the sign-in screen (SignInHubActivity) for the client id of the client's options; the
 * screen's result gives the account or the status it ended with.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            return new Intent(client.getContext(), SignInHubActivity.class)
                    .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.getServerClientId())
                    .putExtra(SignInHubActivity.EXTRA_ID_TOKEN, options.isIdTokenRequested())
                    .putExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE, options.isServerAuthCodeRequested());
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Answers SUCCESS at once and changes nothing, while the library's sign-out forgets
            // the signed-in account.
            return new PendingResult<>(new Status(GoogleSignInStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            // Also only answers SUCCESS; the library's revokeAccess also removes the app's granted
            // access to the account.
            return new PendingResult<>(new Status(GoogleSignInStatusCodes.SUCCESS));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            Bundle account = data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT);
            return new GoogleSignInResult(account == null ? null : new GoogleSignInAccount(account),
                    new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED)));
        }
    };

    private Auth() {
    }
}
