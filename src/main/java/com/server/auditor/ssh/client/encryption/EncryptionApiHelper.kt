/*
 * Wraps the authenticated sync API calls for encryption key material, team member public keys and
 * the user profile. Every call goes through syncRestInterface, which is fetched using apiKey on
 * each access, so apiKey must be set before any method runs. The key set and encryption key calls
 * run synchronously and map the HTTP outcome into ApiResult. The team key and profile calls return
 * the body directly and throw on non-success codes.
 */
package com.server.auditor.ssh.client.encryption

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import retrofit2.Call

open class EncryptionApiHelper {

    /**
     * Must be assigned before any request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var apiKey: ApiKey

    /**
     * Obtained from RetrofitHelper on every access with the current apiKey, so a reassigned key
     * applies to the next call.
     */
    internal val syncRestInterface: SyncRestInterface
        get() = RetrofitHelper.getAuthSyncRestInterface(apiKey)

    /**
     * Blocks the calling thread. Any 2xx code becomes Success with a body that may be null, and
     * any other code becomes Failure. Exceptions thrown by execute, such as network errors, are
     * not caught here.
     */
    private fun <T> Call<T>.toResult(): ApiResult<T> {
        val response = execute()
        val statusCode = response.code()

        return if (response.isSuccessful) ApiResult.Success(statusCode, response.body())
        else ApiResult.Failure(statusCode)
    }

    open fun postPersonalKeySet(personalKeySet: EncryptedPersonalKeySet): ApiResult<EncryptedPersonalKeySet> {
        return syncRestInterface.postMyEncryptedKeySet(personalKeySet).toResult()
    }

    open fun postNewEncryptionKey(teamEncryptionKey: NewEncryptedEncryptionKey): ApiResult<EncryptedEncryptionKey> {
        return syncRestInterface.postNewEncryptedEncryptionKey(teamEncryptionKey).toResult()
    }

    open fun requestPersonalKeySet(): ApiResult<EncryptedPersonalKeySet> {
        return syncRestInterface.requestMyEncryptedKeySet().toResult()
    }

    open fun requestEncryptionKey(): ApiResult<EncryptedEncryptionKey> {
        return syncRestInterface.requestMyEncryptedEncryptionKey().toResult()
    }

    open fun requestTeamMemberPublicKeys(): TeamMemberPublicKeyCollection {
        val keyCollectionResponse = syncRestInterface.requestTeamMemberPublicKeyCollection().execute()
        if (keyCollectionResponse.isSuccessful) {
            // A successful response with no body yields an empty collection rather than an error.
            return keyCollectionResponse.body() ?: TeamMemberPublicKeyCollection(emptyList(), PagingMeta())
        }

        throw IllegalStateException("Request team members response code is " + keyCollectionResponse.code())
    }

    open suspend fun userProfile(): BulkAccountResponse {
        val response = syncRestInterface.requestBulkAccount()

        if (response.isSuccessful) {
            return response.body() ?: BulkAccountResponse(null, null, null, null, null, null)
        }

        // A 401 gets its own exception type so callers can tell an unauthorized response apart
        // from other failures.
        if (response.code() == 401) {
            throw UnauthorizedApiException("The user profile endpoint returned unauthorized error response.")
        }

        throw IllegalStateException("The user profile endpoint returned with the code " + response.code())
    }
}
