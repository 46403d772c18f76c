/*
 * Turns the helper's personal key set request into one of three results, run on Dispatchers.IO. A
 * success with a body gives the key set and a 404 gives KeySetNotFound. Every other outcome is
 * KeySetFetchFailed: a success without a body, any other status or an IOException.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.encryption.ApiResult
import com.server.auditor.ssh.client.encryption.EncryptionApiHelper
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The account's personal key set from the server; a 404 means that it has none. */
class FetchKeySetApiRepository(private val encryptionApiHelper: EncryptionApiHelper) {

    sealed class FetchKeySetResult {
        class KeySetFetched(val keySet: EncryptedPersonalKeySet) : FetchKeySetResult()
        object KeySetNotFound : FetchKeySetResult()
        object KeySetFetchFailed : FetchKeySetResult()
    }

    suspend fun fetchKeySet(): FetchKeySetResult = withContext(Dispatchers.IO) {
        try {
            // Example: a Failure with statusCode 404 maps to KeySetNotFound, while 500 maps to
            // KeySetFetchFailed; exceptions other than IOException are not caught here.
            when (val result = encryptionApiHelper.requestPersonalKeySet()) {
                is ApiResult.Success -> result.body?.let { FetchKeySetResult.KeySetFetched(it) } ?: FetchKeySetResult.KeySetFetchFailed
                is ApiResult.Failure ->
                    if (result.statusCode == 404) FetchKeySetResult.KeySetNotFound else FetchKeySetResult.KeySetFetchFailed
            }
        } catch (e: java.io.IOException) {
            FetchKeySetResult.KeySetFetchFailed
        }
    }
}
