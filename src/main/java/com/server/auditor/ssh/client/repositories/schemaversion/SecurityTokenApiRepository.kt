/*
 * Sends the hashed password once and maps the response to a SecurityTokenResult. A success with a
 * body is checked first, then the statuses one by one. A 403 carries the server's detail text, a
 * 429 the Retry-After seconds, and statuses not listed become UnexpectedError.
 */
package com.server.auditor.ssh.client.repositories.schemaversion

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.synchronization.retrofit.SecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** A security token for the account's password (its SHA-256); the server refuses a wrong one and throttles repeated tries. */
class SecurityTokenApiRepository(private val api: SyncRestInterface, private val gson: Gson) {

    sealed class SecurityTokenResult {
        class Success(val securityToken: String) : SecurityTokenResult()
        class Failed(val message: String) : SecurityTokenResult()
        class Throttled(val retryAfter: Int) : SecurityTokenResult()
        class Error(val throwable: Throwable) : SecurityTokenResult()
        object NetworkError : SecurityTokenResult()
        object UnexpectedError : SecurityTokenResult()
        object Unauthenticated : SecurityTokenResult()
        object BadRequest : SecurityTokenResult()
    }

    suspend fun getSecurityToken(hashedPassword: String): SecurityTokenResult = try {
        val response = api.getSecurityToken(SecurityTokenRequest(hashedPassword))
        val body = response.body()
        // Example: 401 gives Unauthenticated, 418 gives UnexpectedError, and a 2xx without a body
        // also ends in UnexpectedError.
        when {
            response.isSuccessful && body != null -> SecurityTokenResult.Success(body.securityToken)
            response.code() == 400 -> SecurityTokenResult.BadRequest
            response.code() == 401 -> SecurityTokenResult.Unauthenticated
            // A missing detail field gives an empty message; a parse failure of the error body is
            // a RuntimeException and ends in Error below.
            response.code() == 403 -> SecurityTokenResult.Failed(
                gson.fromJson(response.errorBody()?.charStream(), JsonObject::class.java)?.get("detail")?.asString.orEmpty()
            )
            // Example: "Retry-After: 30" gives Throttled(30); a missing or non-numeric header
            // gives 0.
            response.code() == 429 -> SecurityTokenResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            else -> SecurityTokenResult.UnexpectedError
        }
    } catch (e: IOException) {
        SecurityTokenResult.NetworkError
    } catch (e: RuntimeException) {
        // Any other unchecked failure, such as a parse error of the 403 body, is returned as Error
        // with its throwable instead of being thrown.
        SecurityTokenResult.Error(e)
    }
}
