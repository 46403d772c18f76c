package com.server.auditor.ssh.client.interactors.auth

import android.app.Application
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.RegistrationRequest
import com.server.auditor.ssh.client.data.api.TrialApiService
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/**
 * Registers a new account with the server's trial period (premium for future type 117), then logs
 * it in with the password's hash: the listener stores the key and derives the keys as after a
 * login, and completes the authorization once they are stored.
 */
class TrialRegistrationInteractor(
    private val apiService: TrialApiService,
    private val analytics: AvoAnalytics,
    private val listener: TrialRegistrationListener
) {
    interface TrialRegistrationListener {
        fun onTrialRegistrationError(message: String)
        fun onTrialRegistrationNetworkError(message: String)
        fun onTrialRegistrationUnexpectedError(message: String)
        fun onLoginSuccess(responseModel: AuthResponseModel)
        fun onAuthorizationCompleted()
    }

    suspend fun register(email: String, passwordHash: String, isPremium: Boolean, futureType: Int, hasSsoEmail: Boolean) {
        val device = DeviceInfoProvider(TermiusApplication.getTermiusAppContext() as Application)
        val request = RegistrationRequest(
            email, passwordHash, device.deviceName, device.osVersion, isPremium, futureType, hasSsoEmail
        )
        val result = when (val registered = apiService.register(request)) {
            is CallResult.Success -> AuthApiService(AppState.apiClientFactory, AppState.dispatcher, AppState.gson).login(email, passwordHash)
            is CallResult.Failed -> registered
            is CallResult.NetworkError -> registered
        }
        when (result) {
            is CallResult.Success -> result.body?.let {
                listener.onLoginSuccess(AuthResponseModel(ApiKey(email, it.token, it.salt, it.hmacSalt), it.account))
            }
            is CallResult.Failed ->
                if (result.code in 400..499) listener.onTrialRegistrationError(result.message)
                else listener.onTrialRegistrationUnexpectedError(result.message)
            is CallResult.NetworkError -> listener.onTrialRegistrationNetworkError(result.exception.message.orEmpty())
        }
    }
}
