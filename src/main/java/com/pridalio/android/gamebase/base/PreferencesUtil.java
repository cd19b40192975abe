/*
 * Every get and put goes through the one shared instance that initialize builds, and calling
 * initialize again replaces that instance. A put encrypts the value, then joins the Base64 cipher
 * text, IV and salt with the encryptor's delimiter. A get hands that whole stored text back to the
 * encryptor's decrypt. Ints are stored as their decimal text.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pridalio.android.gamebase.base.crypto.AesEncryptor;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's preferences, each value stored AES-encrypted as "cipher]iv]salt" (Base64 parts), with
 * a key derived from the app's package name. Set up by the core's activation; before that
 * every read and write throws IllegalStateException.
 */
public final class PreferencesUtil {

    private static final String FILE_NAME = "com.pridalio.android.gamebase.preferences";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static PreferencesUtil sInstance;

    private final SharedPreferences preferences;
    private final AesEncryptor encryptor;

    private PreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        encryptor = new AesEncryptor(context.getPackageName(), TRANSFORMATION);
    }

    public static synchronized void initialize(Context context) {
        // Only the application context is kept, so the static instance never holds on to an
        // activity.
        sInstance = new PreferencesUtil(context.getApplicationContext());
    }

    public static String getEncryptedString(String key, String defaultValue) {
        String stored = instance().preferences.getString(key, null);
        // An absent key returns the default without decrypting anything. A stored value that fails
        // to decrypt throws instead, and the message names the key.
        if (stored == null) {
            return defaultValue;
        }
        try {
            return new String(instance().encryptor.decrypt(stored), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt preference " + key, e);
        }
    }

    public static void putEncryptedString(String key, String value) {
        AesEncryptor encryptor = instance().encryptor;
        String stored;
        // The IV and salt are read back from the shared encryptor after encrypt. The lock keeps
        // another put from encrypting in between, which would pair this cipher text with the other
        // put's parameters.
        synchronized (encryptor) {
            try {
                byte[] cipherText = encryptor.encrypt(value);
                stored = encode(cipherText) + encryptor.getDelimiter() + encode(encryptor.getIv())
                        + encryptor.getDelimiter() + encode(encryptor.getSalt());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot encrypt preference " + key, e);
            }
        }
        // apply updates the in-memory preferences at once and writes the file in the background.
        instance().preferences.edit().putString(key, stored).apply();
    }

    public static int getEncryptedInt(String key, int defaultValue) {
        String value = getEncryptedString(key, null);
        // A stored value that isn't a decimal number makes parseInt throw NumberFormatException.
        // For example, putEncryptedInt(key, 7) stores the encrypted text "7", which reads back as
        // 7.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public static void putEncryptedInt(String key, int value) {
        putEncryptedString(key, String.valueOf(value));
    }

    private static PreferencesUtil instance() {
        if (sInstance == null) {
            throw new IllegalStateException("PreferencesUtil.sInstance == null");
        }
        return sInstance;
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps each Base64 part free of line breaks, so the joined text stays on one
        // line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
