package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.data.api.TrialApiService
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/** Registers a new account with a trial; comes with registration. */
class TrialRegistrationInteractor(
    private val apiService: TrialApiService,
    private val analytics: AvoAnalytics,
    private val listener: TrialRegistrationListener
) {
    interface TrialRegistrationListener {
        fun onTrialRegistrationError(message: String)
        fun onTrialRegistrationNetworkError(message: String)
        fun onTrialRegistrationUnexpectedError(message: String)
    }

    suspend fun register(email: String, passwordHash: String, isPremium: Boolean, futureType: Int, hasSsoEmail: Boolean) {
        TODO("trial registration")
    }
}
