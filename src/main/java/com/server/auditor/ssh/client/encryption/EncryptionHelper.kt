package com.server.auditor.ssh.client.encryption

import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.encryption.listeners.KeyStoredListener
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import javax.crypto.SecretKey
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

    fun generateKeys(key: ApiKey, masterKey: String, listener: KeyStoredListener, callback: SessionCallback) {
        val salt = key.base64Salt
        val hmacSalt = key.base64HmacSalt
        if (salt.isNullOrEmpty() || hmacSalt.isNullOrEmpty()) {
            callback.onError("The API key has no salts to derive the keys with.")
            return
        }
        storage.put(CryptoInitializer.KeyType.ENCRIPTION.storageName, derive(masterKey, salt))
        storage.put(CryptoInitializer.KeyType.HMAC.storageName, derive(masterKey, hmacSalt))
        listener.onKeyStored()
    }

    private fun derive(password: String, base64Salt: String): ByteArray {
        val spec = PBEKeySpec(password.toCharArray(), Base64.decode(base64Salt, Base64.DEFAULT), ITERATIONS, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    fun getKeyStorage(): StoredKeys = StoredKeys()

    /** The derived keys and the personal key set as the encrypted storage holds them. */
    inner class StoredKeys {
        fun getEncryptionKey(): SecretKey? = key(CryptoInitializer.KeyType.ENCRIPTION, "AES")
        fun getHmacKey(): SecretKey? = key(CryptoInitializer.KeyType.HMAC, "HmacSHA256")
        fun setEncryptionKey(key: SecretKey) = storage.put(CryptoInitializer.KeyType.ENCRIPTION.storageName, key.encoded)
        fun setHmacKey(key: SecretKey) = storage.put(CryptoInitializer.KeyType.HMAC.storageName, key.encoded)
        fun getEncryptedPersonalKeySet(): String? =
            storage.getValue(PERSONAL_KEY_SET, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { String(it) }

        private fun key(type: CryptoInitializer.KeyType, algorithm: String): SecretKey? =
            storage.getValue(type.storageName, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { SecretKeySpec(it, algorithm) }
    }

    companion object {
        private const val ITERATIONS = 10_000
        const val PERSONAL_KEY_SET = "personal_key_set"
    }
}
