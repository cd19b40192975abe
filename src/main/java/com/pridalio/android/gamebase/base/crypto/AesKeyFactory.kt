/*
 * Builds AES keys from passwords in two ways: a single SHA-256 digest of the password's bytes, or
 * PBKDF2 over a char array and a salt. Both paths catch their exceptions and return null instead
 * of throwing, so callers must handle a missing key.
 */
package com.pridalio.android.gamebase.base.crypto

import android.os.Build
import com.pridalio.android.gamebase.base.log.Logger
import java.security.MessageDigest
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

internal object AesKeyFactory {

    fun fromPassword(password: String): SecretKey? {
        return sha256Key(password)
    }

    fun fromPasswordAndSalt(password: CharArray?, salt: ByteArray?): SecretKey? {
        return pbkdf2Key(password, salt)
    }

    private fun sha256Key(password: String): SecretKey? {
        var key: SecretKey?

        try {
            // SHA-256 gives 32 bytes, so the resulting AES key is 256 bits. Kotlin's toByteArray
            // encodes as UTF-8 by default.
            MessageDigest.getInstance("SHA-256").also { sha256 ->
                key = SecretKeySpec(sha256.run {
                    update(password.toByteArray())
                    digest()
                }, "AES")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            key = null
        }

        return key
    }

    private fun pbkdf2Key(passwordChars: CharArray?, salt: ByteArray?): SecretKey? {
        // A null or empty password or salt returns null before any PBEKeySpec is built.
        if (passwordChars == null || passwordChars.isEmpty() || salt == null || salt.isEmpty()) {
            return null
        }

        return try {
            // On KitKat and later, the 8bit variant keeps only the low 8 bits of each password
            // char, so keys match those derived with PBKDF2WithHmacSHA1 on older versions.
            val algorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                "PBKDF2WithHmacSHA1And8bit"
            } else {
                "PBKDF2WithHmacSHA1"
            }

            val secretKeyFactory = SecretKeyFactory.getInstance(algorithm)
            // Uses 1000 iterations and a 128-bit output, so the key is 16 bytes, which means
            // AES-128.
            val keySpec = PBEKeySpec(passwordChars, salt, 1000, 128)

            // The inner catch covers key generation and the outer one an unavailable algorithm.
            // Both log and return null.
            try {
                secretKeyFactory.generateSecret(keySpec).let {
                    SecretKeySpec(it.encoded, "AES")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Logger.w("AESCipher", "Exception : " + ex.message)
                null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.w("AESCipher", "Exception : " + ex.message)
            null
        }
    }

}
