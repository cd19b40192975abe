/*
 * Encrypts a secret key's own encoded bytes with that same key and exposes the result as Base64
 * text, computed once at construction. Any failure, including an unavailable transformation,
 * leaves encryptedKey null instead of throwing.
 */
package com.pridalio.android.gamebase.base.crypto

import android.util.Base64
import com.pridalio.android.gamebase.base.log.Logger
import javax.crypto.Cipher
import javax.crypto.SecretKey

internal class PasswordKeyCipher(secretKey: SecretKey, transformation: String) {

    val encryptedKey: String?

    private val cipher = try {
        Cipher.getInstance(transformation)
    } catch (ex: Exception) {
        ex.printStackTrace()
        Logger.w("CipherPassword", "Exception : " + ex.message)
        null
    }

    init {
        val encryptedData = try {
            // If the cipher could not be created, the !! throws here and is caught like any other
            // failure.
            cipher!!.init(Cipher.ENCRYPT_MODE, secretKey)
            cipher.doFinal(secretKey.encoded)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.w("CipherPassword", "Exception : " + ex.message)
            null
        }

        encryptedKey = try {
            // Base64.DEFAULT inserts line breaks. This text, breaks included, is what AesEncryptor
            // turns into its PBKDF2 password chars.
            Base64.encodeToString(encryptedData!!, Base64.DEFAULT)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.w("CipherPassword", "Exception : " + ex.message)
            null
        }
    }

}
