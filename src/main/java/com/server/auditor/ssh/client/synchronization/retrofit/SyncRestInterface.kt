package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.FeatureRequestTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server's REST endpoints that need the API key (RetrofitHelper adds it to every call).
 */
interface SyncRestInterface {

    /** The account with its subscription, trial and team. */
    @GET("api/v1/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /** Stops sharing every group (and its hosts) that the account shares. */
    @POST("api/v1/sharing/unshare-all/")
    suspend fun unshareEverything(): Response<Unit>

    /** A token for the feature-request board, or the channel to send requests through instead. */
    @GET("api/v1/feature-requests/token/")
    suspend fun requestFeatureRequestToken(): Response<FeatureRequestTokenResponse>
}
