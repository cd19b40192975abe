package com.pridalio.android.iap.google;

/** The logged-in user whose purchases the tasks handle. */
public interface GoogleUserSession extends UserInfo {

    /** The obfuscated account id given to the store with each purchase flow. */
    String getAccountId();
}
