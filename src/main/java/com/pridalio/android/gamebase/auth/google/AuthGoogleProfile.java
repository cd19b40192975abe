/*
 * A mutable value filled through setters after a Google sign-in. Only userId can be read back
 * here; the other five fields are written but have no getter in this class.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/** The Google account's profile after a sign-in. */
public class AuthGoogleProfile extends ValueObject implements AuthProviderProfile {

    private String name;
    private String givenName;
    private String familyName;
    private String email;
    private String userId;
    private String photoUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * This is null until setUserId is called.
     */
    public String getUserId() {
        return userId;
    }
}
