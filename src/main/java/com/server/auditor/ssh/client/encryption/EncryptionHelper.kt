/*
 * Turns a password and the API key's two salts into two 256-bit keys, stores them under the names
 * that CryptoInitializer awaits, and later seals text with them. generateKeys writes both keys
 * before it tells the listener. encrypt and encryptAuthenticated read the keys back through
 * localKey and fail when one is missing, so they must run only after the keys are stored.
 * StoredKeys hands the keys out as SecretKey objects and reads the personal key set.
 */
package com.server.auditor.ssh.client.encryption

import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.encryption.listeners.KeyStoredListener
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import javax.crypto.SecretKey
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Derives the account's local keys from its password (PBKDF2 with the salts of its API key): one
 * to encrypt synced data, one for their HMACs. They are kept in the encrypted storage.
 */
class EncryptionHelper @JvmOverloads constructor(
    private val storage: KeyValueStorage = TermiusStorage.getInstance().keyValueStorage
) {

    fun interface SessionCallback {
        fun onError(message: String)
    }

    /**
     * Both salts must be present; if one is missing, the callback hears an error and nothing is
     * stored, so neither key is replaced alone.
     */
    fun generateKeys(key: ApiKey, masterKey: String, listener: KeyStoredListener, callback: SessionCallback) {
        val salt = key.base64Salt
        val hmacSalt = key.base64HmacSalt
        if (salt.isNullOrEmpty() || hmacSalt.isNullOrEmpty()) {
            callback.onError("The API key has no salts to derive the keys with.")
            return
        }
        // The encryption key is put before the HMAC key, and the listener hears only after both
        // puts.
        storage.put(CryptoInitializer.KeyType.ENCRIPTION.storageName, derive(masterKey, salt))
        storage.put(CryptoInitializer.KeyType.HMAC.storageName, derive(masterKey, hmacSalt))
        listener.onKeyStored()
    }

    private fun derive(password: String, base64Salt: String): ByteArray {
        // 256 is the key length in bits, so each derived key is 32 bytes; the salt arrives as
        // Base64 and is decoded first.
        val spec = PBEKeySpec(password.toCharArray(), Base64.decode(base64Salt, Base64.DEFAULT), ITERATIONS, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    /**
     * Each call makes a new StoredKeys, but it holds no state and reads the storage on every call.
     */
    fun getKeyStorage(): StoredKeys = StoredKeys()

    /** The derived keys and the personal key set as the encrypted storage holds them. */
    inner class StoredKeys {
        fun getEncryptionKey(): SecretKey? = key(CryptoInitializer.KeyType.ENCRIPTION, "AES")
        fun getHmacKey(): SecretKey? = key(CryptoInitializer.KeyType.HMAC, "HmacSHA256")
        fun setEncryptionKey(key: SecretKey) = storage.put(CryptoInitializer.KeyType.ENCRIPTION.storageName, key.encoded)
        fun setHmacKey(key: SecretKey) = storage.put(CryptoInitializer.KeyType.HMAC.storageName, key.encoded)
        fun getEncryptedPersonalKeySet(): String? =
            storage.getValue(PERSONAL_KEY_SET, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { String(it) }

        // An empty stored value counts as no key, so the getters give null rather than a
        // zero-length key.
        private fun key(type: CryptoInitializer.KeyType, algorithm: String): SecretKey? =
            storage.getValue(type.storageName, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { SecretKeySpec(it, algorithm) }
    }

    /** AES-CBC under the local encryption key, with an HMAC-SHA256 of IV and text: Base64 of IV, text, MAC. */
    fun encrypt(value: String): String {
        // No IV is passed, so the cipher makes a random one at init, and cipher.iv reads it back
        // so that it can be prepended.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(localKey(CryptoInitializer.KeyType.ENCRIPTION), "AES"))
        // The IV comes first, then the ciphertext; the MAC is computed over this joined array.
        val sealed = cipher.iv + cipher.doFinal(value.toByteArray())
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(localKey(CryptoInitializer.KeyType.HMAC), "HmacSHA256"))
        // For a 5-byte value, the bytes before Base64 are 16 of IV, 16 of padded text and 32 of
        // MAC, 64 in all. The MAC covers both IV and text, so a change to either is detected.
        return Base64.encodeToString(sealed + mac.doFinal(sealed), Base64.NO_WRAP)
    }

    /** AES-GCM under the local encryption key: Base64 of IV and sealed text. */
    fun encryptAuthenticated(value: String): String {
        // doFinal appends the GCM tag to the ciphertext, so no separate MAC is needed; the IV,
        // made at init, is prepended in the same way as in encrypt.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(localKey(CryptoInitializer.KeyType.ENCRIPTION), "AES"))
        return Base64.encodeToString(cipher.iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Throws IllegalStateException with "No local keys" when the type has no stored value, so
     * sealing stops before any cipher runs.
     */
    private fun localKey(type: CryptoInitializer.KeyType): ByteArray =
        storage.getValue(type.storageName, ByteArray(0)).also { check(it.isNotEmpty()) { "No local keys" } }

    companion object {
        /**
         * The PBKDF2 iteration count. Another value would derive different keys from the same
         * password and salt, so they would no longer match the stored ones.
         */
        private const val ITERATIONS = 10_000
        /**
         * The storage name for the personal key set: PersonalEncryptionKeySetStoreRepository
         * writes under it, and StoredKeys reads it.
         */
        const val PERSONAL_KEY_SET = "personal_key_set"
    }
}
