/*
 * Posts the recovery request once and classifies the answer. A success carries the returned ApiKey
 * and errors are split by status, with a 400's body examined further by badRequest. Only
 * IOException is caught, so other exceptions reach the caller.
 */
package com.server.auditor.ssh.client.repositories.schemaversion

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** Sets the account's new password; the server answers with the API key that carries the new salts. */
class DevicePasswordRecoveryApiRepository(private val api: SyncRestInterface, private val gson: Gson) {

    sealed class RecoveryResult {
        class Success(val apiKey: ApiKey) : RecoveryResult()
        object Failed : RecoveryResult()
        class Throttled(val retryAfter: Int) : RecoveryResult()
        class BadRequest(val message: String) : RecoveryResult()
        object Unauthenticated : RecoveryResult()
        object NetworkError : RecoveryResult()
        class ValidationError(val message: String) : RecoveryResult()
        object DevicePasswordError : RecoveryResult()
        object CryptoRegenerateError : RecoveryResult()
    }

    suspend fun recoverDevicePassword(request: DevicePasswordRecoveryRequest): RecoveryResult = try {
        val response = api.recoverDevicePassword(request)
        val body = response.body()
        // Checks run top to bottom, so a 2xx without a body, and any status not listed such as 403
        // or 500, end in Failed.
        when {
            response.isSuccessful && body != null -> RecoveryResult.Success(body)
            response.code() == 400 -> badRequest(response.errorBody()?.string().orEmpty())
            response.code() == 401 -> RecoveryResult.Unauthenticated
            response.code() == 422 -> RecoveryResult.ValidationError(response.errorBody()?.string().orEmpty())
            // Retry-After is read only as a whole number of seconds; a missing header, or one
            // holding anything else such as a date, gives 0.
            response.code() == 429 -> RecoveryResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            else -> RecoveryResult.Failed
        }
    } catch (e: IOException) {
        RecoveryResult.NetworkError
    }

    /** The error names its field: the old password, or the crypto that must be regenerated first. */
    private fun badRequest(body: String): RecoveryResult {
        // A body that Gson cannot parse into an object yields null here, and that falls to
        // BadRequest with the raw text.
        val error = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
        return when {
            // oldPassword is tested before crypto, so a body naming both fields becomes
            // DevicePasswordError.
            error?.has("oldPassword") == true -> RecoveryResult.DevicePasswordError
            error?.has("crypto") == true -> RecoveryResult.CryptoRegenerateError
            else -> RecoveryResult.BadRequest(body)
        }
    }
}
