package com.server.auditor.ssh.client.encryption.keyring

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class AesKeyStoreCipher(
        private val androidKeyStore: KeyStore,
        override val keyValueRepository: KeyValueRepository
) : KeyValueStorage() {

    private val keyAlias = "termius_secret_key_api23_v1"
    private val transformation = "AES/GCM/NoPadding" // don't change it, stored values depend on it
    private val payloadCodec = IvPayloadCodec()

    override fun ensureKeyEntry() {
        // KeyGenParameterSpec and AES keys in AndroidKeyStore need API 23, so older devices get an
        // exception here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw IllegalStateException("AES cipher in AndroidKeyStore supports only on Android M and above.")
        }

        if (!androidKeyStore.isKeyEntry(keyAlias)) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The key is restricted to GCM without padding, and the transformation above must
            // match or cipher init fails.
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()
        }

        secretKeyEntry = androidKeyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        createEncryptCipher() // failfast
    }

    override fun put(key: String, value: ByteArray) {
        // With AES, we must keep IV along with encrypted bytes to be able to decrypt value during retrieving
        val encodedValue = createEncryptCipher().let { cipher ->
            encodeBase64(payloadCodec.pack(cipher.doFinal(value), cipher.iv))
        }
        val encodedKey = EncryptionUtil.encodeKey(key)

        keyValueRepository.edit()
                .putString(encodedKey, encodedValue)
                .apply()
    }

    override fun getValue(key: String, defaultValue: ByteArray): ByteArray {
        val encodedKey = EncryptionUtil.encodeKey(key)
        val encodedValue = keyValueRepository.getString(encodedKey, "")

        return if (encodedValue.isNullOrEmpty()) defaultValue
        else try {
            // When we decrypt encrypted bytes, we must use initialization vector which were used during encoding process.
            // We keep it along with encrypted bytes and have codec to separate them, so we can decrypt.
            val encryptedData = payloadCodec.unpack(decodeBase64(encodedValue))
            val iv = encryptedData.first
            // Still encrypted here: the ciphertext with its tag, which doFinal decrypts and
            // authenticates.
            val ciphertext = encryptedData.second
            createDecryptCipher(iv).doFinal(ciphertext)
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

    private lateinit var secretKeyEntry: KeyStore.SecretKeyEntry

    private fun createEncryptCipher(): Cipher {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.secretKey)
        return cipher
    }

    private fun createDecryptCipher(iv: ByteArray): Cipher {
        val cipher = Cipher.getInstance(transformation)
        // The 128-bit tag length must match the one used when the value was encrypted, or doFinal
        // fails and getValue returns the default.
        val gcmParameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.secretKey, gcmParameterSpec)
        return cipher
    }

    private fun encodeBase64(data: ByteArray): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    private fun decodeBase64(encodedData: String): ByteArray {
        return Base64.decode(encodedData, Base64.NO_WRAP)
    }

    /**
     * [IvPayloadCodec] includes rules of storing IV along with encrypted bytes.
     *
     * Packing process results in a byte array like following: [ length ][     iv     ][        value         ]
     *                                                         1 byte    [ length ] bytes    [ the rest of bytes ]
     */
    class IvPayloadCodec {
        private val version = 1

        // insert IV before encrypted data
        fun pack(input: ByteArray, iv: ByteArray): ByteArray {
            // Example: a 12-byte IV and a 5-byte value give 21 bytes of ciphertext and tag, so the
            // packed array is 1 + 12 + 21 = 34 bytes. The length byte is read back as signed, so
            // only IV lengths up to 127 round-trip.
            return byteArrayOf() + iv.size.toByte() + iv + input
        }

        // extract IV and return it separately from encrypted data
        fun unpack(input: ByteArray): Pair<ByteArray, ByteArray> {
            // 1 byte for the iv length
            // n bytes for the iv (determined by the length above)
            // the rest are the encrypted data
            val ivLength = input[0].toInt()
            // version equals the size of the one-byte length prefix and serves as the offset. For
            // a first byte of 12, the IV is bytes 1..12 and the rest is ciphertext. A length past
            // the end makes copyOfRange throw, which getValue turns into the default.
            val iv = input.copyOfRange(version, version + ivLength)
            val encryptedData = input.copyOfRange(version + ivLength, input.count())

            return Pair(iv, encryptedData)
        }
    }
}
