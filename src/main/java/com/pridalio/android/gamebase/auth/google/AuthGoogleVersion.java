package com.pridalio.android.gamebase.auth.google;

/** The version class of the Gamebase Google Auth Module. */
public class AuthGoogleVersion {
    
    /**
     * The Gamebase Google Auth SDK version.
     */
    public static final String VERSION = "2.18.2";
    
}
