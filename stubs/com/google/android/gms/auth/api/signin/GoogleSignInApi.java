/* Stand-in for Google Play services' sign-in (see GoogleApiClient): the calls of Auth.GoogleSignInApi. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);

    /** Null when the screen gave no data. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
