/*
 * Reads the sync state's use_encryption flag through RetrofitHelper's auth interface for the
 * ApiKey passed in, running the call on the given dispatcher.
 */
package com.server.auditor.ssh.client.data.sync

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class SyncState(@SerializedName("use_encryption") val useEncryption: Boolean)

/** Whether the account's synced data is encrypted, asked with the key of a login not stored yet. */
class SyncStateRepository(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {
    /** Null when the server can't tell. */
    suspend fun isEncryptionEnabled(apiKey: ApiKey): Boolean? = withContext(dispatcher) {
        try {
            // A refused response has no body, so its flag reads as null; a connection failure is
            // caught below and also gives null.
            RetrofitHelper.getAuthSyncRestInterface(apiKey).getSyncState().body()?.useEncryption
        } catch (e: IOException) {
            null
        }
    }
}
