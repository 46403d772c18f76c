/*
 * Keeps one string under "saved_login" in the storage that TermiusStorage.keyStoreCipher builds
 * over the repository; load returns null unless non-empty bytes are stored there.
 */
package com.server.auditor.ssh.client.data.storage

import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage

/** The login saved for the automatic re-login, kept through the keystore cipher over [repository]. */
class KeyValueCryptoStore(repository: KeyValueRepository) {
    private val storage = TermiusStorage.keyStoreCipher(repository)

    fun load(): String? = storage.getValue("saved_login", ByteArray(0)).takeIf { it.isNotEmpty() }?.let { String(it) }

    fun save(login: String) = storage.put("saved_login", login.toByteArray())
}
