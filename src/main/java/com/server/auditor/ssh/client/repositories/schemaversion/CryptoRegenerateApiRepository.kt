/*
 * Makes one regenerate call and maps the response in order. A successful response with a body
 * gives the two salts; after that 400, 401 and the rest of 4xx are told apart, and anything else
 * is UnexpectedError. An IOException becomes NetworkError.
 */
package com.server.auditor.ssh.client.repositories.schemaversion

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** New salts from the server for the keys of a new password. */
class CryptoRegenerateApiRepository(private val api: SyncRestInterface) {

    sealed class CryptoRegenerateResult {
        class Success(val salt: String, val hmacSalt: String) : CryptoRegenerateResult()
        object Unauthenticated : CryptoRegenerateResult()
        object Failed : CryptoRegenerateResult()
        class BadRequest(val message: String) : CryptoRegenerateResult()
        object NetworkError : CryptoRegenerateResult()
        object UnexpectedError : CryptoRegenerateResult()
    }

    suspend fun regenerateCrypto(): CryptoRegenerateResult = try {
        val response = api.regenerateCrypto()
        val body = response.body()
        // A 2xx without a body falls through every status check to UnexpectedError; for example,
        // 403 or 404 give Failed and 500 gives UnexpectedError.
        when {
            response.isSuccessful && body != null -> CryptoRegenerateResult.Success(body.salt, body.hmacSalt)
            response.code() == 400 -> CryptoRegenerateResult.BadRequest(response.errorBody()?.string().orEmpty())
            response.code() == 401 -> CryptoRegenerateResult.Unauthenticated
            response.code() in 402..499 -> CryptoRegenerateResult.Failed
            else -> CryptoRegenerateResult.UnexpectedError
        }
    } catch (e: IOException) {
        CryptoRegenerateResult.NetworkError
    }
}
