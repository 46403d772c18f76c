package com.server.auditor.ssh.client.data.storage

import com.server.auditor.ssh.client.app.KeyValueRepository

/** The password saved for the automatic re-login. */
class SecureStore(private val repository: KeyValueRepository) {
    fun load(): String? = repository.getString("saved_password", null)
}
