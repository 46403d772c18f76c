package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.RegistrationApiService
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.data.storage.KeyValueCryptoStore
import com.server.auditor.ssh.client.data.storage.SecureStore
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/**
 * Registers a new account with the password's hash, and keeps the login and that hash for the
 * automatic re-login. The new account has no encrypted data: the form proceeds without encryption.
 */
class RegistrationInteractor(
    private val apiService: RegistrationApiService,
    private val keyValueCryptoStore: KeyValueCryptoStore,
    private val secureStore: SecureStore,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val analytics: AvoAnalytics,
    private val listener: RegistrationListener
) {
    interface RegistrationListener {
        fun onRegistrationError(message: String)
        fun onRegistrationFailed(message: String)
        fun onRegistrationNetworkError(message: String)
        fun onRegistrationUnexpectedError()
        fun onAuthorizationCompleted()
        fun onEncryptionDisabled()
        fun onPasswordChanged(plainPassword: ByteArray)
    }

    suspend fun register(email: String, passwordHash: String) {
        when (val result = apiService.register(email, passwordHash, deviceInfoProvider)) {
            is CallResult.Success -> {
                keyValueCryptoStore.save(email)
                secureStore.save(passwordHash)
                listener.onEncryptionDisabled()
            }
            is CallResult.Failed ->
                if (result.code in 400..499) listener.onRegistrationError(result.message)
                else listener.onRegistrationFailed(result.message)
            is CallResult.NetworkError -> listener.onRegistrationNetworkError(result.exception.message.orEmpty())
        }
    }
}
