/*
 * Reads the schema string that SyncServiceHelper.storeProfile writes under KEY; it returns null
 * when nothing is stored there.
 */
package com.server.auditor.ssh.client.repositories.schemaversion

import com.server.auditor.ssh.client.app.KeyValueRepository

/** The account's encryption schema ("v3", "v5") as the last account sync stored it. */
class EncryptionSchemaVersionRepository(private val insensitiveKeyValueRepository: KeyValueRepository) {

    fun schemaVersion(): String? = insensitiveKeyValueRepository.getString(KEY, null)

    companion object {
        const val KEY = "key_encryption_schema_version"
    }
}
