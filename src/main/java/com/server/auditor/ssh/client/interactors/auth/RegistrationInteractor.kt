package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.data.api.RegistrationApiService
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.data.storage.KeyValueCryptoStore
import com.server.auditor.ssh.client.data.storage.SecureStore
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/** Registers a new account; the server's registration endpoint comes with its own issue. */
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
        TODO("registration")
    }
}
