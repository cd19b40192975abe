package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A user of the game, known to the store only by the SHA-256 hash of the user id. */
final class GoogleUser implements GoogleUserSession {

    private final String userId;
    private final String accountId;

    private GoogleUser(String userId, String accountId) {
        this.userId = userId;
        this.accountId = accountId;
    }

    /** A blank id names no user. */
    static GoogleUser fromUserId(String userId) throws IapException {
        // An id made only of spaces trims to empty and throws the shared USER_ID_NOT_REGISTERED; a
        // null id fails here with a NullPointerException.
        if (userId.trim().isEmpty()) {
            throw IapExceptions.USER_ID_NOT_REGISTERED;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, negative bytes included: -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return new GoogleUser(userId, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getObfuscatedAccountId() {
        return accountId;
    }
}
