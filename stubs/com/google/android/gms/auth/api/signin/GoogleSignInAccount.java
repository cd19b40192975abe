/* Stand-in for Google Play services' sign-in (see GoogleApiClient): the signed-in account. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public final class GoogleSignInAccount {

    private final Bundle fields;

    /**
     * The library has no public constructor; its accounts come only from its sign-in calls, not
     * from a Bundle.
     */
    public GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getGivenName() {
        return fields.getString("givenName");
    }

    public String getFamilyName() {
        return fields.getString("familyName");
    }

    public String getServerAuthCode() {
        return fields.getString("serverAuthCode");
    }

    /** The stand-in's accounts have no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
