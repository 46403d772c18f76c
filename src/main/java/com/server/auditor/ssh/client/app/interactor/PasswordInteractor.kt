/*
 * Turns a password check into one of four callback outcomes: the stored account email and the
 * password go to the token handler, and each TokenResult kind maps to one callback.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.domain.auth.TokenRequestHandler
import com.server.auditor.ssh.client.domain.auth.TokenRequestHandler.TokenResult

/** Checks the account's password with the server; a right one earns a token for the next change. */
class PasswordInteractor(
    private val callback: Callback,
    private val apiClientFactory: ApiClientFactory,
    private val tokenRequestHandler: TokenRequestHandler,
    private val termiusStorage: TermiusStorage
) {
    interface Callback {
        fun onTokenReceived(token: String)
        fun showInvalidPasswordError()
        fun showCryptoNetworkError2()
        fun showError(message: String)
    }

    suspend fun validatePassword(password: String) {
        // A missing key or user name ends in showError with an empty message, before any request.
        // A wrong password gives showInvalidPasswordError without the server's message.
        val email = termiusStorage.apiKey?.username ?: return callback.showError("")
        when (val result = tokenRequestHandler.requestToken(email, password)) {
            is TokenResult.Token -> callback.onTokenReceived(result.token)
            is TokenResult.InvalidPassword -> callback.showInvalidPasswordError()
            TokenResult.NetworkError -> callback.showCryptoNetworkError2()
            is TokenResult.Failed -> callback.showError(result.message)
        }
    }
}
