/*
 * Offers two login paths that share one set of callbacks. login runs exchange(), which turns the
 * stream's many callbacks into one deferred outcome lambda and closes the stream and the session
 * before applying it. legacyLogin posts a password hash over REST; onLegacyLoginRequired hands the
 * credentials back so they can be passed to it. Both paths tell a first login from a later one by
 * whether TermiusStorage already holds an API key.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.server.auditor.ssh.client.app.ServerAddresses
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.login.BulkAccount
import com.server.auditor.ssh.client.app.login.RemoteLoginClient
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.SecurityInfoProvider
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.device.DeviceKeyManager
import com.server.auditor.ssh.client.data.local.LocalDataSource
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Logs in with email and password: the SRP-6a exchange over the login stream (RemoteLoginClient),
 * then one outcome on [authCallbacks], delivered in the caller's coroutine context.
 */
class AuthInteractor(
    private val remoteLoginClient: RemoteLoginClient,
    private val apiServiceClient: AuthApiService,
    private val localDataSource: LocalDataSource,
    private val clientInfoProvider: ClientInfoProvider,
    private val securityInfoProvider: SecurityInfoProvider,
    private val deviceKeyManager: DeviceKeyManager,
    private val authCallbacks: AuthCallbacks
) {

    /** [encodedPassword] is the Base64 text of the password's UTF-8 bytes. */
    class LoginCredentials(val username: String, val encodedPassword: ByteArray, val totpToken: String?)

    /**
     * Each login or legacyLogin call ends in at most one of these; login calls none if exchange
     * throws, for example on cancellation.
     */
    interface AuthCallbacks {
        fun onLoginSuccess(responseModel: AuthResponseModel)
        /** No account was logged in on this device before: the sync settings come first. */
        fun onFirstLoginSuccess(responseModel: AuthResponseModel)
        fun onLoginFailed(errorModifiedMessage: String)
        fun onAuthyTokenError(error: AuthyTokenErrorModel)
        fun onMinimalVersionError(errorModel: MinimalVersionErrorModel)
        fun onLoginErrorCode(code: Int?)
        fun onLoginMessage(message: String)
        fun onLoginServerError()
        fun onLoginUnexpectedError()
        fun onLoginUnknownError()
        fun onBadRequest(responseBodyErrorString: String)
        fun onApiError(errorModifiedMessage: String)
        fun onPasswordChangeRequired()
        fun onLoginError(message: String)
        fun onLoginNetworkError(message: String)
        fun onLegacyLoginRequired(loginCredentials: LoginCredentials)
    }

    suspend fun login(credentials: LoginCredentials) {
        // The finally runs on success, failure and cancellation alike, so the stream is closed and
        // the SRP session cleared before any callback runs.
        val outcome = try {
            exchange(credentials)
        } finally {
            remoteLoginClient.close()
            clientInfoProvider.clearSession()
        }
        // Applies the returned lambda with authCallbacks as receiver: { onLoginFailed(message) }
        // becomes authCallbacks.onLoginFailed(message).
        authCallbacks.outcome()
    }

    /** The REST login of accounts that are not on SRP yet: it sends the password's hash, as registration did. */
    suspend fun legacyLogin(credentials: LoginCredentials) {
        // Hashes the still-encoded bytes; only the SRP path decodes them.
        val passwordHash = EncryptionUtil.getPasswordHash(credentials.encodedPassword)
        when (val result = apiServiceClient.login(credentials.username, passwordHash)) {
            is CallResult.Success -> {
                // A success with no body is reported as unexpected, and no other callback runs.
                val body = result.body ?: return authCallbacks.onLoginUnexpectedError()
                val response = AuthResponseModel(ApiKey(credentials.username, body.token, body.salt, body.hmacSalt), body.account)
                if (TermiusStorage.getInstance().apiKey == null) {
                    authCallbacks.onFirstLoginSuccess(response)
                } else {
                    authCallbacks.onLoginSuccess(response)
                }
            }
            is CallResult.Failed ->
                if (result.code == 401) authCallbacks.onLoginFailed(result.message) else authCallbacks.onBadRequest(result.message)
            is CallResult.NetworkError -> authCallbacks.onLoginNetworkError(result.exception.message.orEmpty())
        }
    }

    /**
     * Suspends until the stream's first final callback and returns what to call instead of calling
     * it, so that login can clean up first.
     */
    private suspend fun exchange(credentials: LoginCredentials): AuthCallbacks.() -> Unit =
        suspendCancellableCoroutine { continuation ->
            val password = String(Base64.decode(credentials.encodedPassword, Base64.DEFAULT))
            // Set by onErrorResponse and read by the callbacks that follow it; if no error
            // response came first, they are still empty.
            var errorCode = ""
            var errorMessage = ""
            // Only the first outcome resumes the coroutine, since a second resume would throw;
            // later callbacks, and any callback after cancellation, are dropped.
            fun finish(outcome: AuthCallbacks.() -> Unit) {
                if (continuation.isActive) continuation.resume(outcome)
            }
            remoteLoginClient.connect(ServerAddresses.getLoginTarget(), object : RemoteLoginClient.LoginCallback {
                override fun onInitialResponse(publicData: String, salt: String, identifier: String) {
                    // Starts the client side of the SRP session from the server's salt and public
                    // data; on success, the client's public data and proof go out in the final
                    // request.
                    if (clientInfoProvider.startSession(identifier, password, salt, publicData)) {
                        remoteLoginClient.sendFinalRequest(clientInfoProvider.publicData, clientInfoProvider.proof)
                    } else {
                        finish { onLoginUnexpectedError() }
                    }
                }

                override fun onLoginSuccess(
                    proof: String, apiKey: String, salt: String, hmacSalt: String, sessionSalt: String,
                    bulkAccount: BulkAccount
                ) {
                    // The login is accepted only when the server's proof matches this session; a
                    // mismatch ends in a server error, even though the server reported success.
                    if (!clientInfoProvider.verifyServerProof(proof)) {
                        finish { onLoginServerError() }
                        return
                    }
                    val response = AuthResponseModel(
                        ApiKey(credentials.username, apiKey, salt, hmacSalt),
                        with(bulkAccount) {
                            BulkAccountResponse(trial, student, personalSubscription, teamSubscription, account, team)
                        }
                    )
                    // Read when the server answers rather than when the outcome runs, so a write
                    // to storage in between cannot change the choice.
                    val firstLogin = TermiusStorage.getInstance().apiKey == null
                    finish { if (firstLogin) onFirstLoginSuccess(response) else onLoginSuccess(response) }
                }

                override fun onErrorResponse(code: String, message: String) {
                    errorCode = code
                    errorMessage = message
                }

                override fun onUnauthenticated(message: String) = finish { onLoginFailed(message) }
                override fun onOtpRequired(message: String) = finish {
                    // With errorCode "OTP_TOKEN_REQUIRED" the model is built as (true, false,
                    // message); with any other code, including "" when no error response came, it
                    // is (false, true, message).
                    val required = errorCode == "OTP_TOKEN_REQUIRED"
                    onAuthyTokenError(AuthyTokenErrorModel(required, !required, message))
                }
                // Throttling is reported as code 429, through the same callback as other error
                // codes.
                override fun onThrottled() = finish { onLoginErrorCode(429) }
                override fun onAppOutdated(message: String) = finish { onMinimalVersionError(MinimalVersionErrorModel(message)) }
                override fun onDeletionScheduled(message: String) = finish { onLoginMessage(message) }
                override fun onInactiveTrial(message: String) = finish { onLoginError(message) }
                // Ends the SRP attempt and passes the credentials back unchanged, so that
                // legacyLogin can be run with them.
                override fun onNotMigrated() = finish { onLegacyLoginRequired(credentials) }
                // Passes on the message from the preceding onErrorResponse, or "" if none came.
                override fun onInvalidArgument() = finish { onBadRequest(errorMessage) }
                override fun onInvalidProof() = finish { onLoginServerError() }
                override fun onInvalidPublicData() = finish { onLoginServerError() }
                override fun onErrorMessage(message: String?) = finish { onLoginError(message.orEmpty()) }
                override fun onUnknownError() = finish { onLoginUnknownError() }
                override fun onUnrecognized() = finish { onLoginUnknownError() }
                // the stream broke off: the server can't be reached
                override fun onUnknown() = finish { onLoginNetworkError("") }
                override fun onFailure(e: Exception) = finish { onLoginNetworkError(e.message.orEmpty()) }
            })
            // Sent only after connect has registered the callback, so the first answer has a
            // handler; a null TOTP token is sent as an empty string.
            remoteLoginClient.sendInitialRequest(
                credentials.username, credentials.totpToken.orEmpty(),
                deviceKeyManager.deviceName, deviceKeyManager.deviceSubName, deviceKeyManager.deviceToken,
                securityInfoProvider.osVersion, securityInfoProvider.appVersion, ""
            )
        }
}
