package com.pridalio.android.iap.google;

/** The user as the event logs show it. */
public interface UserInfo {

    String getUserId();

    String getObfuscatedAccountId();
}
