/*
 * Runs the password change in a coroutine. changePassword launches on a main-thread scope, moves
 * post onto AppState.dispatcher for the key and network work, and hands the status pair back to
 * the callback on the main thread. post builds an SRP verifier from a fresh salt and the stored
 * username, sends it with two fresh random salts, and on success stores an ApiKey carrying the new
 * salts before deriving the local keys again.
 */
package com.server.auditor.ssh.client.app.changepassword

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6VerifierGenerator
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangePasswordPayload
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Base64

/**
 * Changes the logged-in account's password on the server: the server checks the old password and
 * takes a new SRP verifier and new key salts; the local keys are then derived again from the new
 * password. The callback gets the server's status (200, 400 wrong old password, 429 too many tries,
 * others), -1 when the server can't be reached, 0 on an unexpected error and 487 when [release]
 * cancels the request.
 */
class ChangePasswordHelper(private var activity: ChangePasswordActivity?) {

    fun interface ChangeResultCallback {
        fun onResult(statusCode: Int, message: String)
    }

    /**
     * MainScope runs on the main dispatcher, so the callback is called there. Once release cancels
     * it, launches from later changePassword calls are cancelled before their body runs and never
     * call back.
     */
    private val scope = MainScope()

    fun changePassword(newPassword: String, oldPassword: String, callback: ChangeResultCallback) {
        scope.launch {
            val (status, message) = try {
                withContext(AppState.dispatcher) { post(newPassword, oldPassword) }
            } catch (e: CancellationException) {
                callback.onResult(487, "")
                throw e
            } catch (e: IOException) {
                -1 to ""
            } catch (e: Exception) {
                0 to ""
            }
            callback.onResult(status, message)
        }
    }

    private suspend fun post(newPassword: String, oldPassword: String): Pair<Int, String> {
        val storage = TermiusStorage.getInstance()
        // Logged out, or no REST client: reported as 0 without sending a request.
        val apiKey = storage.apiKey ?: return 0 to ""
        val rest = AppState.apiClientFactory.syncRestInterface ?: return 0 to ""
        val generator = SRP6VerifierGenerator(ClientInfoProvider.SRP)
        val srpSalt = generator.generateRandomSalt(16)
        // BigInteger(1, ...) reads the 16 salt bytes as a positive number.
        val verifier = generator.generateVerifier(BigInteger(1, srpSalt), apiKey.username, newPassword)
        val payload = ChangePasswordPayload(
            oldPassword, encode(srpSalt), BigIntegerUtils.toHex(verifier), encode(randomSalt()), encode(randomSalt())
        )
        val response = rest.changePassword(payload)
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string().orEmpty()
            // For an error body {"detail":"Wrong password"} the message is that text. A body that
            // is not a JSON object, or whose detail is missing or not a string, makes this null,
            // and the raw body is returned instead.
            val detail = runCatching { AppState.gson.fromJson(body, Map::class.java)["detail"] as String? }.getOrNull()
            return response.code() to (detail ?: body)
        }
        // the server now hands out the new salts at login: the local keys are derived from them
        val newKey = ApiKey(apiKey.username, apiKey.authorization, payload.salt, payload.hmacSalt)
        storage.apiKey = newKey
        // Runs only after the new key is saved, with empty callbacks, so its outcome is not passed
        // to the caller.
        EncryptionHelper().generateKeys(newKey, newPassword, {}, {})
        return response.code() to ""
    }

    /**
     * 32 random bytes, which encode turns into 44 Base64 characters with padding.
     */
    private fun randomSalt() = ByteArray(32).also { SecureRandom().nextBytes(it) }

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    fun release() {
        activity = null
        scope.cancel()
    }
}
