/*
 * Encrypts and decrypts strings with a cipher of the given transformation, using a PBKDF2 key
 * derived from a random salt. First the password is hashed to an AES key and encrypted with itself
 * by PasswordKeyCipher. That Base64 text then serves as the PBKDF2 password. encrypt leaves the
 * fresh salt and IV in the public fields, and decrypt expects ciphertext, IV and salt as Base64
 * text joined by the delimiter.
 */
package com.pridalio.android.gamebase.base.crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

class AesEncryptor(password: String, val transformation: String) {

    val charSet = "UTF-8"
    val delimiter = "]"
    private val algorithm = "AES"

    private val cipher = Cipher.getInstance(transformation)

    var salt: ByteArray? = null
    var iv: ByteArray? = null

    /**
     * Null if hashing or encryption fails. In that case pbkdf2Key returns no key.
     */
    private val keyChars = AesKeyFactory.fromPassword(password)?.let {
        PasswordKeyCipher(it, algorithm).encryptedKey?.toCharArray()
    }

    @Throws(Exception::class)
    fun encrypt(plainText: String): ByteArray {
        val random = SecureRandom()

        // Each call draws a new 8-byte salt and an IV one cipher block long, so a caller must read
        // salt and iv right after encrypt in order to decrypt later.
        salt = ByteArray(8).apply { random.nextBytes(this) }
        val secretKey = AesKeyFactory.fromPasswordAndSalt(keyChars, salt)

        iv = ByteArray(cipher.blockSize).apply { random.nextBytes(this) }

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))

        return plainText.toByteArray(charset(charSet)).let { plainBytes ->
            cipher.doFinal(plainBytes)
        }
    }

    @Throws(Exception::class)
    fun decrypt(encodedData: String): ByteArray? {
        // Expects three Base64 parts, for example "ct]iv]salt". Fewer than three parts gives null,
        // and any extra parts are ignored.
        val data = encodedData.split(delimiter)

        if (data.size < 3) {
            return null
        }

        val decodedCipherText = Base64.decode(data[0], Base64.DEFAULT)
        val decodedIv = Base64.decode(data[1], Base64.DEFAULT)
        val decodedSalt = Base64.decode(data[2], Base64.DEFAULT)

        // Uses a separate cipher instance, so decrypt leaves the state of the one encrypt uses
        // untouched.
        val decryptCipher = Cipher.getInstance(transformation)

        decryptCipher.init(
            Cipher.DECRYPT_MODE,
            AesKeyFactory.fromPasswordAndSalt(keyChars, decodedSalt),
            IvParameterSpec(decodedIv)
        )

        return decryptCipher.doFinal(decodedCipherText)
    }

}
