package com.server.auditor.ssh.client.data.storage

import com.server.auditor.ssh.client.app.KeyValueRepository

/** The password (its hash, which the REST login takes) saved for the automatic re-login. */
class SecureStore(private val repository: KeyValueRepository) {
    fun load(): String? = repository.getString("saved_password", null)

    fun save(password: String) = repository.edit().putString("saved_password", password).apply()
}
