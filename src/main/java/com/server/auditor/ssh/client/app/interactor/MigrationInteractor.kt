/*
 * Runs account changes against the server and reports each outcome through the callback. Changing
 * the email first proves the password by getting a token, then builds a fresh SRP verifier for the
 * new email and posts both. Confirming two-factor posts the code and records the setting locally.
 * A reply status of 0 is treated as a network failure in both.
 */
package com.server.auditor.ssh.client.app.interactor

import android.util.Base64
import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6VerifierGenerator
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.domain.auth.TokenRequestHandler
import com.server.auditor.ssh.client.domain.auth.TokenRequestHandler.TokenResult
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.network.account.AccountRepository
import java.math.BigInteger

/**
 * Changes to the account's identity on the server: its email (with the password's proof and the
 * login's new SRP verifier), the two-factor code that turns two-factor authentication on.
 */
class MigrationInteractor(
    private val apiClientFactory: ApiClientFactory,
    private val tokenRequestHandler: TokenRequestHandler,
    private val accountRepository: AccountRepository,
    private val termiusStorage: TermiusStorage,
    private val keyValueStorage: KeyValueStorage,
    private val callback: Callback
) {
    interface Callback {
        fun onChangeEmailBadRequest(email: String, emailErrorMessage: String, passwordErrorMessage: String)
        fun onOnCurrentEmailForChangeResult(email: String)
        fun onChangeUsernameSuccessful()
        fun showChangeUserScreen()
        fun showCryptoNetworkError2()
        fun showError(message: String)
        fun hideDialog()
        fun showSuccess()
        fun loadUserProfile()
    }

    /**
     * Without a stored API key the call ends in showError with an empty message. The token request
     * uses the stored user name, or an empty one when there is none. A wrong password shows as a
     * password error beside the new email, and every token failure returns before anything is
     * posted.
     */
    suspend fun changeEmail(newEmail: String, password: String) {
        val apiKey = termiusStorage.apiKey ?: return callback.showError("")
        val token = when (val result = tokenRequestHandler.requestToken(apiKey.username ?: "", password)) {
            is TokenResult.Token -> result.token
            is TokenResult.InvalidPassword -> return callback.onChangeEmailBadRequest(newEmail, "", result.message)
            TokenResult.NetworkError -> return callback.showCryptoNetworkError2()
            is TokenResult.Failed -> return callback.showError(result.message)
        }
        // The login identifies the account by its email, so the SRP verifier is made anew for it.
        val generator = SRP6VerifierGenerator(ClientInfoProvider.SRP)
        // The 16 random salt bytes are read as a positive number, and the same bytes go to the
        // server in Base64, so both sides derive the verifier from one salt.
        val salt = generator.generateRandomSalt(16)
        val verifier = generator.generateVerifier(BigInteger(1, salt), newEmail, password)
        val reply = accountRepository.post(
            "api/v1/account/change-email/",
            mapOf(
                "email" to newEmail, "token" to token,
                "salt" to Base64.encodeToString(salt, Base64.NO_WRAP), "verifier" to BigIntegerUtils.toHex(verifier)
            )
        )
        // On success the key takes the new email as its user name and is assigned back to storage,
        // so later token requests use that email. On a bad request, the "email" field error
        // becomes the email message and the "token" field error becomes the password message.
        when {
            reply.isSuccessful -> {
                apiKey.username = newEmail
                termiusStorage.apiKey = apiKey
                callback.hideDialog()
                callback.showSuccess()
                callback.loadUserProfile()
            }
            reply.status == 0 -> callback.showCryptoNetworkError2()
            else -> callback.onChangeEmailBadRequest(newEmail, reply.error("email"), reply.error("token"))
        }
    }

    /** The change-user screen asks for the new user name. */
    fun changeUser() = callback.showChangeUserScreen()

    /** Confirms two-factor authentication with a code of the new secret. */
    suspend fun sendAuthyCode(code: String) {
        val reply = accountRepository.post("api/v1/account/2fa/confirm/", mapOf("code" to code))
        if (reply.isSuccessful) {
            // The flag goes to the plain settings only after the server accepts the code. A
            // rejected code shows the server's "code" field error.
            termiusStorage.insensitiveKeyValueRepository.edit().putBoolean("settings_two_factor_enabled", true).apply()
            callback.hideDialog()
            callback.showSuccess()
        } else if (reply.status == 0) {
            callback.showCryptoNetworkError2()
        } else {
            callback.showError(reply.error("code"))
        }
    }
}
