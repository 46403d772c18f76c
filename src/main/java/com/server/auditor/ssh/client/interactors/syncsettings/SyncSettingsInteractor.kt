package com.server.auditor.ssh.client.interactors.syncsettings

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.data.sync.SyncStateRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** Asks whether the account's data is encrypted, and keeps the answer; unknown counts as not. */
class SyncSettingsInteractor(private val repository: SyncStateRepository, private val listener: SyncSettingsListener) {

    interface SyncSettingsListener {
        fun onEncryptionStateReceived(isUseEncryption: Boolean, email: String)
    }

    suspend fun checkEncryptionState(apiKey: ApiKey) {
        val useEncryption = repository.isEncryptionEnabled(apiKey) ?: false
        TermiusStorage.getInstance().setEncryptionEnabled(useEncryption)
        listener.onEncryptionStateReceived(useEncryption, apiKey.username.orEmpty())
    }
}
