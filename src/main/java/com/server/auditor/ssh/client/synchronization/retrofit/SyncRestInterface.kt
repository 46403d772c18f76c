package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import retrofit2.Response
import retrofit2.http.GET

/**
 * The server's REST endpoints that need the API key (RetrofitHelper adds it to every call).
 */
interface SyncRestInterface {

    /** The account with its subscription, trial and team. */
    @GET("api/v1/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>
}
