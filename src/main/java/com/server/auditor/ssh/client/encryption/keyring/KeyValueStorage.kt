/*
 * Declares the byte store that the encryption code builds on. The helpers, KeyStorage and
 * CryptoInitializer all go through put, getValue and remove, and pass an empty array as the
 * default so that an empty result means no value.
 */
package com.server.auditor.ssh.client.encryption.keyring

import com.server.auditor.ssh.client.app.KeyValueRepository

/**
 * Byte values kept encrypted in [keyValueRepository] with a key from the Android Keystore.
 * [ensureKeyEntry] must run before the first [put].
 */
abstract class KeyValueStorage {
    abstract val keyValueRepository: KeyValueRepository

    abstract fun ensureKeyEntry()

    abstract fun put(key: String, value: ByteArray)

    /** The stored value, or [defaultValue] when there is none or it can't be decrypted. */
    abstract fun getValue(key: String, defaultValue: ByteArray): ByteArray

    abstract fun remove(key: String)
}
