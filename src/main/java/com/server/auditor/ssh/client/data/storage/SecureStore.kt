/*
 * Keeps one string under "saved_password" in the storage that TermiusStorage.keyStoreCipher builds
 * over the repository; load returns null unless non-empty bytes are stored, otherwise it reads
 * them back as a string.
 */
package com.server.auditor.ssh.client.data.storage

import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The password (its hash, which the REST login takes) saved for the automatic re-login, kept
 * through the keystore cipher over [repository].
 */
class SecureStore(repository: KeyValueRepository) {
    private val storage = TermiusStorage.keyStoreCipher(repository)

    fun load(): String? = storage.getValue("saved_password", ByteArray(0)).takeIf { it.isNotEmpty() }?.let { String(it) }

    fun save(password: String) = storage.put("saved_password", password.toByteArray())
}
