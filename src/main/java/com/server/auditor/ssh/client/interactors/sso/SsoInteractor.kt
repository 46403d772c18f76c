package com.server.auditor.ssh.client.interactors.sso

import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.sso.SsoApiService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Turns a Google sign-in into an account of the server. */
class SsoInteractor(private val apiService: SsoApiService, private val listener: SsoListener) {

    interface SsoListener {
        fun onSsoError(error: String)
        fun onSsoRegistrationSuccess()
        fun onLoginCancelled()
        fun onGoogleSignInCancelled()
    }

    private val scope = MainScope()

    fun loginWithGoogle(idToken: String, email: String) {
        scope.launch {
            when (val result = apiService.loginWithGoogle(idToken, email)) {
                is CallResult.Success -> listener.onSsoRegistrationSuccess()
                is CallResult.Failed -> listener.onSsoError(result.message)
                is CallResult.NetworkError -> listener.onSsoError(result.exception.message.orEmpty())
            }
        }
    }
}
