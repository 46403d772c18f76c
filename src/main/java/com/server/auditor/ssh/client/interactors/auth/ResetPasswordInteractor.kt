package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.ResetPasswordApiService

/** Asks the server to mail password-reset instructions. */
class ResetPasswordInteractor(private val apiService: ResetPasswordApiService, private val listener: ResetPasswordListener) {

    interface ResetPasswordListener {
        fun onResetPasswordSuccess()
        fun onNetworkException(e: Exception)
        fun onUnexpectedException(e: Exception)
    }

    suspend fun resetPassword(email: String) {
        when (val result = apiService.resetPassword(email)) {
            is CallResult.Success -> listener.onResetPasswordSuccess()
            is CallResult.Failed -> listener.onUnexpectedException(IllegalStateException(result.message))
            is CallResult.NetworkError -> listener.onNetworkException(result.exception)
        }
    }
}
