package app.backup

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256/GCM keyed by a text (the recovery e-mail). The output is Base64 of a random 12-byte IV
 * followed by the ciphertext and its tag, so decrypting under another key fails the tag check and
 * throws instead of returning garbage.
 */
class CipherHelper {
    private val random = SecureRandom()

    @Throws(GeneralSecurityException::class)
    fun encrypt(key: String, text: String): String {
        val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    @Throws(GeneralSecurityException::class)
    fun decrypt(key: String, text: String): String {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH))
        val plain = cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
        return String(plain, Charsets.UTF_8)
    }

    /** A 256-bit key: the SHA-256 digest of the key text's UTF-8 bytes. */
    private fun secretKey(key: String): SecretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128

        @JvmField
        val instance = CipherHelper()
    }
}
