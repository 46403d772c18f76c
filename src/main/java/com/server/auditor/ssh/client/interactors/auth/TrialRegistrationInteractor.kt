package com.server.auditor.ssh.client.interactors.auth

import android.app.Application
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.RegistrationRequest
import com.server.auditor.ssh.client.data.api.TrialApiService
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/** Registers a new account with the server's trial period (premium for future type 117). */
class TrialRegistrationInteractor(
    private val apiService: TrialApiService,
    private val analytics: AvoAnalytics,
    private val listener: TrialRegistrationListener
) {
    interface TrialRegistrationListener {
        fun onTrialRegistrationError(message: String)
        fun onTrialRegistrationNetworkError(message: String)
        fun onTrialRegistrationUnexpectedError(message: String)
        fun onAuthorizationCompleted()
    }

    suspend fun register(email: String, passwordHash: String, isPremium: Boolean, futureType: Int, hasSsoEmail: Boolean) {
        val device = DeviceInfoProvider(TermiusApplication.getTermiusAppContext() as Application)
        val request = RegistrationRequest(
            email, passwordHash, device.deviceName, device.osVersion, isPremium, futureType, hasSsoEmail
        )
        when (val result = apiService.register(request)) {
            is CallResult.Success -> listener.onAuthorizationCompleted()
            is CallResult.Failed ->
                if (result.code in 400..499) listener.onTrialRegistrationError(result.message)
                else listener.onTrialRegistrationUnexpectedError(result.message)
            is CallResult.NetworkError -> listener.onTrialRegistrationNetworkError(result.exception.message.orEmpty())
        }
    }
}
