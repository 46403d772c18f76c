/*
 * Reads and writes the logged-in account's API key through the given TermiusStorage.
 */
package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** The logged-in account's API key, as TermiusStorage keeps it. */
class CurrentApiKeyRepository(private val storage: TermiusStorage) {
    fun getApiKey(): ApiKey? = storage.apiKey
    fun saveApiKey(apiKey: ApiKey) {
        storage.apiKey = apiKey
    }
}
