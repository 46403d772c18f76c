/*
 * Sends the migration request and maps its HTTP outcome to a MigrateResult.
 */
package com.server.auditor.ssh.client.app.setup

import com.google.gson.Gson
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** Moves the account to the new encryption; the server answers the errors by field. */
class MigrateToNewCryptoRepository(private val api: SyncRestInterface, private val gson: Gson) {

    class MigrateError(val securityToken: Any?)

    sealed class MigrateResult {
        object Success : MigrateResult()
        class BadRequest(val error: MigrateError) : MigrateResult()
        object Forbidden : MigrateResult()
        object NetworkError : MigrateResult()
        class Throttled(val retryAfter: Int) : MigrateResult()
        object UnexpectedError : MigrateResult()
    }

    suspend fun migrate(request: SrpMigrationOldPasswordRequest): MigrateResult = try {
        val response = api.migrateToNewCrypto(request)
        // A 2xx code is success, 400 parses the error body into MigrateError, and 403 is
        // forbidden. 429 reads Retry-After as whole seconds, so "30" gives Throttled(30), while an
        // absent or date-form header gives 0. Other codes are unexpected, and only an IOException
        // becomes NetworkError.
        when (response.code()) {
            in 200..299 -> MigrateResult.Success
            400 -> MigrateResult.BadRequest(gson.fromJson(response.errorBody()?.charStream(), MigrateError::class.java))
            403 -> MigrateResult.Forbidden
            429 -> MigrateResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            else -> MigrateResult.UnexpectedError
        }
    } catch (e: IOException) {
        MigrateResult.NetworkError
    }
}
