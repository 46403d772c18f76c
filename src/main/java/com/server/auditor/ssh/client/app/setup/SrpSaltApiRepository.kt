/*
 * Fetches the SRP salt and the server's public key and maps the reply to an SrpSaltResult.
 */
package com.server.auditor.ssh.client.app.setup

import android.util.Base64
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** A fresh SRP salt from the server for the verifier that the account moves to, with the server's public value. */
class SrpSaltApiRepository(private val api: SyncRestInterface) {

    sealed class SrpSaltResult {
        class Success(val salt: ByteArray, val publicKey: String) : SrpSaltResult()
        class Failed(val message: String) : SrpSaltResult()
        class Error(val throwable: Throwable?) : SrpSaltResult()
        object NetworkError : SrpSaltResult()
        object UnexpectedError : SrpSaltResult()
    }

    suspend fun getSalt(): SrpSaltResult = try {
        val response = api.getSrpSalt()
        val body = response.body()
        // A 2xx with a body gives the decoded salt. A 4xx gives Failed with the error body text,
        // or an empty one if there is none. A 2xx without a body, or any other code, is
        // unexpected. Bad Base64 throws IllegalArgumentException, a RuntimeException, so it
        // becomes Error.
        when {
            response.isSuccessful && body != null -> SrpSaltResult.Success(Base64.decode(body.salt, Base64.DEFAULT), body.publicKey)
            response.code() in 400..499 -> SrpSaltResult.Failed(response.errorBody()?.string().orEmpty())
            else -> SrpSaltResult.UnexpectedError
        }
    } catch (e: IOException) {
        SrpSaltResult.NetworkError
    } catch (e: RuntimeException) {
        SrpSaltResult.Error(e)
    }
}
