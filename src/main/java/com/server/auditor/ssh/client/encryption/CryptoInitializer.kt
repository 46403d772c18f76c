/*
 * Call initialize for each key type before the keys are derived, then poll isReady until it is
 * true. The awaited set only grows, so a type once added is checked for as long as this object
 * lives.
 */
package com.server.auditor.ssh.client.encryption

import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage

/**
 * Tracks the local encryption keys that a login must derive: [initialize] drops the old key of a
 * type and waits for a new one, [isReady] tells when every awaited key is stored.
 */
class CryptoInitializer(private val storage: KeyValueStorage) {

    enum class KeyType(val storageName: String) { HMAC("hmac_key"), ENCRIPTION("encryption_key") }

    private val awaited = mutableSetOf<KeyType>()

    fun initialize(type: KeyType) {
        storage.remove(type.storageName)
        awaited.add(type)
    }

    /**
     * An empty set gives true, and an empty stored value counts as a missing key.
     */
    fun isReady(): Boolean = awaited.all { storage.getValue(it.storageName, ByteArray(0)).isNotEmpty() }
}
