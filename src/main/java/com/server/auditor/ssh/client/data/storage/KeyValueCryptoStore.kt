package com.server.auditor.ssh.client.data.storage

import com.server.auditor.ssh.client.app.KeyValueRepository

/** The login saved for the automatic re-login. */
class KeyValueCryptoStore(private val repository: KeyValueRepository) {
    fun load(): String? = repository.getString("saved_login", null)

    fun save(login: String) = repository.edit().putString("saved_login", login).apply()
}
