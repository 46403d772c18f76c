/*
 * Stores byte values in a key-value repository, encrypted with an RSA key pair kept in
 * AndroidKeyStore and saved as Base64 strings under encoded keys. ensureKeyEntry must run first,
 * because it creates or loads the key pair that the ciphers read. put encrypts with the
 * certificate's public key and getValue decrypts with the private key. getValue returns the
 * caller's default when a value is missing or cannot be decrypted.
 */
package com.server.auditor.ssh.client.encryption.keyring

import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class RsaKeyStoreCipher(
        private val androidKeyStore: KeyStore,
        override val keyValueRepository: KeyValueRepository
) : KeyValueStorage() {

    /**
     * Changing the alias makes a new key pair be generated, and previously stored values could
     * then no longer be decrypted.
     */
    private val keyAlias = "termius_secret_key_pair_api21_v1"
    private val transformation = "RSA/ECB/PKCS1Padding" // don't change it, stored values depend on it

    override fun ensureKeyEntry() {
        // An existing key pair is reused so values written in earlier runs stay decryptable.
        if (!androidKeyStore.isKeyEntry(keyAlias)) {
            val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            val start = GregorianCalendar()
            // The self-signed certificate is valid from now until 20 years later.
            val end = GregorianCalendar().also { date -> date.add(Calendar.YEAR, 20) }
            val builder = KeyPairGeneratorSpec.Builder(TermiusApplication.getTermiusAppContext())
                    .setAlias(keyAlias)
                    .setSubject(X500Principal("CN=$keyAlias"))
                    .setKeySize(3072)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .setSerialNumber(BigInteger.valueOf(1337))

            keyPairGenerator.initialize(builder.build())
            keyPairGenerator.generateKeyPair()
        }

        // The cast throws ClassCastException if the alias holds a non-private-key entry.
        privateKeyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        // Building a cipher here surfaces an unusable key at setup rather than at the first put.
        createEncryptCipher() // fail fast
    }

    /**
     * With a 3072-bit key and PKCS#1 v1.5 padding, doFinal accepts at most 384 - 11 = 373 bytes,
     * so larger values make put throw and nothing is stored.
     */
    override fun put(key: String, value: ByteArray) {
        val result = encode(value)
        // getValue and remove apply the same key encoding, which is why lookups match stored
        // entries.
        val encodedKey = EncryptionUtil.encodeKey(key)

        keyValueRepository.edit()
                .putString(encodedKey, encodeBase64(result))
                .apply()
    }

    override fun getValue(key: String, defaultValue: ByteArray): ByteArray {
        val encodedKey = EncryptionUtil.encodeKey(key)
        // A missing entry comes back as "", which the next check treats the same as absent.
        val encodedValue = keyValueRepository.getString(encodedKey, "")

        return if (encodedValue.isNullOrEmpty()) defaultValue
        else try {
            // Bad Base64, a padding mismatch or a different key pair all throw here and fall
            // through to the default.
            decode(decodeBase64(encodedValue))
        } catch (_: Throwable) {
            defaultValue
        }
    }

    override fun remove(key: String) {
        val encodedKey = EncryptionUtil.encodeKey(key)
        keyValueRepository.edit()
                .remove(encodedKey)
                .apply()
    }

    /**
     * Assigned only in ensureKeyEntry. Before that, put throws, while getValue lands in its catch
     * and returns the default.
     */
    private lateinit var privateKeyEntry: KeyStore.PrivateKeyEntry

    private fun createEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        val publicKey = privateKeyEntry.certificate.publicKey
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher
    }

    private fun createDecryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        val privateKey = privateKeyEntry.privateKey
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher
    }

    private fun encode(data: ByteArray): ByteArray {
        createEncryptCipher().let { cipher ->
            return cipher.doFinal(data)
        }
    }

    private fun decode(data: ByteArray): ByteArray {
        createDecryptCipher().let { cipher ->
            return cipher.doFinal(data)
        }
    }

    private fun encodeBase64(data: ByteArray): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    private fun decodeBase64(encodedData: String): ByteArray {
        return Base64.decode(encodedData, Base64.NO_WRAP)
    }
}
