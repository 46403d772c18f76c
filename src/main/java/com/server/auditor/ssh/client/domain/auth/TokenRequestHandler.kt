/*
 * Runs a two-round exchange. requestChallenge fetches the salt and the server's public data,
 * clientInfoProvider starts a session from them and the credentials, and the session's public data
 * and proof go back through requestToken. Every outcome is sorted into one of the four TokenResult
 * cases. Once the try block is entered, the session is cleared in finally whatever happens, so no
 * session state carries into the next call.
 */
package com.server.auditor.ssh.client.domain.auth

import com.server.auditor.ssh.client.app.login.api.LoginRepository
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider

/**
 * Proves the account's password to the server with SRP-6a (the password itself is never sent) and
 * gets a short-lived token for a change that needs the password.
 */
class TokenRequestHandler(
    private val loginRepository: LoginRepository,
    private val clientInfoProvider: ClientInfoProvider
) {
    /**
     * The caller must handle all four cases: a token, a wrong password with the server's message,
     * no connection, or any other failure.
     */
    sealed class TokenResult {
        class Token(val token: String) : TokenResult()
        class InvalidPassword(val message: String) : TokenResult()
        object NetworkError : TokenResult()
        class Failed(val message: String) : TokenResult()
    }

    suspend fun requestToken(email: String, password: String): TokenResult {
        val challenge = loginRepository.requestChallenge()
        // Status 0 is checked before success, so a reply with that status always counts as a
        // network error and never as a server refusal.
        if (challenge.status == 0) return TokenResult.NetworkError
        if (!challenge.isSuccessful) return TokenResult.Failed(challenge.firstError())
        try {
            val started = clientInfoProvider.startSession(
                email, password, challenge.fields["salt"].toString(), challenge.fields["serverPublicData"].toString()
            )
            // A session that fails to start has no server message, so Failed carries an empty one.
            if (!started) return TokenResult.Failed("")
            val reply = loginRepository.requestToken(clientInfoProvider.publicData, clientInfoProvider.proof)
            return when {
                reply.isSuccessful -> TokenResult.Token(reply.fields["token"].toString())
                // An error on the password field is told apart as a wrong password; any other
                // refusal becomes Failed with the reply's first error.
                reply.status == 0 -> TokenResult.NetworkError
                reply.error("password").isNotEmpty() -> TokenResult.InvalidPassword(reply.error("password"))
                else -> TokenResult.Failed(reply.firstError())
            }
        } finally {
            clientInfoProvider.clearSession()
        }
    }
}
