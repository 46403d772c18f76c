package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.navigation.Notification
import com.server.auditor.ssh.client.synchronization.api.models.FeatureRequestTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleObjectsResponse
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server's REST endpoints that need the API key (RetrofitHelper adds it to every call).
 */
interface SyncRestInterface {

    /** The account with its subscription, trial and team. */
    @GET("api/v1/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /** The account's in-app notifications and surveys. */
    @GET("api/v1/in-app-notifications/")
    suspend fun getInAppNotifications(): Response<List<Notification>>

    /** A survey notification's rating (SyncServiceHelper.sendSurveyFeedback). */
    @POST("api/v1/in-app-notifications/feedback/")
    suspend fun postSurveyFeedback(@Body payload: SurveyFeedbackPayload): Response<Unit>

    /** A team survey's answers. */
    @POST("api/v1/survey/")
    suspend fun postSurveyResult(@Body payload: PostSurveyPayload): Response<Unit>
    /** Stops sharing every group (and its hosts) that the account shares. */
    @POST("api/v1/sharing/unshare-all/")
    suspend fun unshareEverything(): Response<Unit>

    /** A token for the feature-request board, or the channel to send requests through instead. */
    @GET("api/v1/feature-requests/token/")
    suspend fun requestFeatureRequestToken(): Response<FeatureRequestTokenResponse>

    // The account's encryption keys (EncryptionApiHelper).
    @POST("api/v1/encryption/personal-key-set/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<EncryptedPersonalKeySet>

    @GET("api/v1/encryption/personal-key-set/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    @POST("api/v1/encryption/key/")
    fun postNewEncryptedEncryptionKey(@Body key: NewEncryptedEncryptionKey): Call<EncryptedEncryptionKey>

    @GET("api/v1/encryption/key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    @GET("api/v1/team/member-public-keys/")
    fun requestTeamMemberPublicKeyCollection(): Call<TeamMemberPublicKeyCollection>

    // The move to the new encryption and its checks.
    @GET("api/v1/history/")
    suspend fun getHistory(): Response<List<Any>>

    @POST("api/v1/history/")
    suspend fun postHistory(@Body history: @JvmSuppressWildcards List<Any>): Response<Unit>

    @DELETE("api/v1/history/")
    suspend fun clearHistory(): Response<Unit>

    @GET("api/v1/new-crypto/stale-devices/")
    suspend fun getStaleDevices(): Response<StaleObjectsResponse<StaleDeviceObject>>

    @GET("api/v1/new-crypto/stale-members/")
    suspend fun getStaleMembers(): Response<StaleObjectsResponse<StaleMemberObject>>

    @GET("api/v1/new-crypto/srp-salt/")
    suspend fun getSrpSalt(): Response<SrpSaltResponse>

    @POST("api/v1/new-crypto/security-token/")
    suspend fun getSecurityToken(@Body request: SecurityTokenRequest): Response<SecurityTokenResponse>

    @POST("api/v1/new-crypto/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Unit>

    @POST("api/v1/new-crypto/regenerate/")
    suspend fun regenerateCrypto(): Response<RegeneratedCrypto>

    @POST("api/v1/new-crypto/device-password-recovery/")
    suspend fun recoverDevicePassword(@Body request: DevicePasswordRecoveryRequest): Response<ApiKey>
}
