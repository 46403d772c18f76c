package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.data.api.ResetPasswordApiService

/** Asks the server to mail password-reset instructions; its endpoint comes with registration. */
class ResetPasswordInteractor(private val apiService: ResetPasswordApiService, private val listener: ResetPasswordListener) {

    interface ResetPasswordListener {
        fun onResetPasswordSuccess()
        fun onNetworkException(e: Exception)
        fun onUnexpectedException(e: Exception)
    }

    suspend fun resetPassword(email: String) {
        TODO("password reset")
    }
}
