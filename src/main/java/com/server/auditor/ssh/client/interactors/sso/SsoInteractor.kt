package com.server.auditor.ssh.client.interactors.sso

import com.server.auditor.ssh.client.data.sso.SsoApiService

/** Turns a Google sign-in into an account of the server; comes with the Google sign-in. */
class SsoInteractor(private val apiService: SsoApiService, private val listener: SsoListener) {

    interface SsoListener {
        fun onSsoError(error: String)
        fun onSsoRegistrationSuccess()
        fun onLoginCancelled()
        fun onGoogleSignInCancelled()
    }

    fun loginWithGoogle(idToken: String, email: String) {
        TODO("Google sign-in")
    }
}
