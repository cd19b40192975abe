package com.pridalio.android.gamebase.base.auth;

/** The signed-in account's profile, as each provider gives it. */
public interface AuthProviderProfile {
}
