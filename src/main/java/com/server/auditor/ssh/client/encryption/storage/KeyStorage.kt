/*
 * Saves the four string parts of an ApiKey as bytes under four fixed names, loads them back into
 * an ApiKey, and removes them. save, load and remove repeat the same names, so a name changed in
 * one must change in all three.
 */
package com.server.auditor.ssh.client.encryption.storage

import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * Keeps the API key in the encrypted storage, under the same names that ApiKeySaver clears.
 */
object KeyStorage {

    fun save(storage: KeyValueStorage, key: ApiKey) {
        put(storage, "6170695F73616C74", key.base64Salt)
        put(storage, "6170695F686D61635F73616C74", key.base64HmacSalt)
        put(storage, "6170695F757365726E616D65", key.username)
        put(storage, "6170695F617574686F72697A6174696F6E", key.authorization)
    }

    /** The stored key, or null when no account is logged in. */
    fun load(storage: KeyValueStorage): ApiKey? {
        // The authorization decides whether a key counts as stored at all; the other three parts
        // may come back null.
        val authorization = get(storage, "6170695F617574686F72697A6174696F6E") ?: return null
        return ApiKey(
            get(storage, "6170695F757365726E616D65"),
            authorization,
            get(storage, "6170695F73616C74"),
            get(storage, "6170695F686D61635F73616C74")
        )
    }

    fun remove(storage: KeyValueStorage) {
        storage.remove("6170695F73616C74")
        storage.remove("6170695F686D61635F73616C74")
        storage.remove("6170695F757365726E616D65")
        storage.remove("6170695F617574686F72697A6174696F6E")
    }

    private fun put(storage: KeyValueStorage, name: String, value: String?) {
        // A null part removes its name, so a save never leaves an older value behind.
        if (value == null) storage.remove(name) else storage.put(name, value.toByteArray())
    }

    /**
     * An empty stored value reads as null like a missing one, so an empty string saved by put
     * loads as null.
     */
    private fun get(storage: KeyValueStorage, name: String): String? =
        storage.getValue(name, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { String(it) }
}
