/*
 * Stand-in for Firebase Cloud Messaging's token source (a device is not available here). It gives
 * this installation one push token, made when it is first asked for, as FCM does for a device.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Lives only per process; the library stores its token.
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }
}
