/*
 * Wraps the Retrofit calls for registration, REST login, password reset, trial registration and,
 * elsewhere, Google sign-in in one helper, callServer. That helper runs each call on the service's
 * dispatcher and turns the outcome into a CallResult. Each service builds its request body from
 * its arguments and calls the matching method of ApiClientFactory's REST interface. Callers then
 * branch on Success, Failed or NetworkError.
 */
package com.server.auditor.ssh.client.data.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

// The REST services of the account flows besides the SRP login.

/** How a call went: the body, the server's refusal with its message, or no answer. */
sealed class CallResult<out T> {
    class Success<T>(val body: T?) : CallResult<T>()
    /**
     * Because T is declared out, a Failed or NetworkError typed as CallResult<Nothing> can stand
     * for a CallResult of any T.
     */
    class Failed(val code: Int, val message: String) : CallResult<Nothing>()
    class NetworkError(val exception: IOException) : CallResult<Nothing>()
}

/** Runs the call on [dispatcher]; a refusal carries the "detail" of the error body, or the whole body. */
suspend fun <T> callServer(dispatcher: CoroutineDispatcher, gson: Gson, call: suspend () -> Response<T>): CallResult<T> =
    withContext(dispatcher) {
        try {
            val response = call()
            if (response.isSuccessful) {
                CallResult.Success(response.body())
            } else {
                // Reading the error body can itself throw IOException; that read is inside the
                // try, so it also ends as NetworkError. A missing body becomes the empty string.
                val body = response.errorBody()?.string().orEmpty()
                // A parse failure or a body without detail gives null here, and the raw body is
                // used instead: a 400 with {"detail":"Email taken"} gives Failed(400, "Email
                // taken"), and a 500 with an HTML page gives Failed(500, that page).
                val detail = runCatching { gson.fromJson(body, ErrorDetail::class.java)?.detail }.getOrNull()
                CallResult.Failed(response.code(), detail ?: body)
            }
        } catch (e: IOException) {
            // Only IOException is turned into a result; any other exception from the call reaches
            // the caller.
            CallResult.NetworkError(e)
        }
    }

class ErrorDetail(val detail: String?)

/**
 * RegistrationApiService.register leaves the three nullable fields null; TrialApiService sends a
 * request built by its caller, who may set them.
 */
class RegistrationRequest(
    val email: String,
    /** The password's hash; the password itself is not sent. */
    val password: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("future_type") val futureType: Int? = null,
    @SerializedName("has_sso_email") val hasSsoEmail: Boolean? = null
)

class LoginRequest(val username: String, val password: String)

class LoginResponse(
    val token: String,
    val salt: String,
    @SerializedName("hmac_salt") val hmacSalt: String,
    val account: BulkAccountResponse
)

class ResetPasswordRequest(val email: String)

/** The REST login of accounts that are not on SRP. */
class AuthApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
) {
    suspend fun login(username: String, passwordHash: String): CallResult<LoginResponse> =
        callServer(dispatcher, gson) { apiClientFactory.openRestInterface.login(LoginRequest(username, passwordHash)) }
}

class RegistrationApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
) {
    suspend fun register(email: String, passwordHash: String, device: DeviceInfoProvider): CallResult<Unit> =
        callServer(dispatcher, gson) {
            apiClientFactory.openRestInterface.register(
                RegistrationRequest(email, passwordHash, device.deviceName, device.osVersion)
            )
        }
}

class ResetPasswordApiService(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {
    /**
     * Builds a new default Gson, used only to read the error body's detail.
     */
    suspend fun resetPassword(email: String): CallResult<Unit> =
        callServer(dispatcher, Gson()) { apiClientFactory.openRestInterface.resetPassword(ResetPasswordRequest(email)) }
}

class TrialApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
) {
    suspend fun register(request: RegistrationRequest): CallResult<Unit> =
        callServer(dispatcher, gson) { apiClientFactory.openRestInterface.registerTrial(request) }
}
