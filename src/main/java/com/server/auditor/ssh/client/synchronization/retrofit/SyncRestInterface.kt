/*
 * Declares the REST endpoints for Retrofit; each path is resolved against the base URL that
 * RetrofitHelper sets. Three call styles are mixed here. Suspend functions returning Response<T>
 * never throw on an HTTP error, so callers check isSuccessful and find body() null on failure. The
 * encryption-key functions return Call<T>, which sends nothing until it is executed or enqueued.
 * The two suspend functions returning a bare body throw HttpException on any non-2xx status.
 * Whether a call carries the API key depends on which RetrofitHelper getter built the instance,
 * not on the method.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.data.api.LoginRequest
import com.server.auditor.ssh.client.data.api.LoginResponse
import com.server.auditor.ssh.client.data.api.RegistrationRequest
import com.server.auditor.ssh.client.data.api.ResetPasswordRequest
import com.server.auditor.ssh.client.data.sso.GoogleSsoRequest
import com.server.auditor.ssh.client.data.sync.SyncState
import com.server.auditor.ssh.client.navigation.Notification
import com.server.auditor.ssh.client.navigation.TeamMember
import com.server.auditor.ssh.client.repositories.team.CreatedTeam
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.FeatureRequestTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangePasswordPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.synchronization.api.models.sync.GroupPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.HostPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.InvitePayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncData
import com.server.auditor.ssh.client.synchronization.api.models.user.SyncStatus
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleObjectsResponse
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Path
import retrofit2.http.PUT
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server's REST endpoints. Those that need the API key go through getAuthSyncRestInterface, which
 * adds it to every call; the open ones (sign-up, login, password reset, Google) need none.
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

    /**
     * Answers no body, so success is read only from the status code. Through the keyless client
     * that sign-up uses, a 401 here does not set the re-login flag.
     */
    @POST("api/v1/account/register/")
    suspend fun register(@Body request: RegistrationRequest): Response<Unit>

    /** A new account with the server's trial period. */
    @POST("api/v1/account/register/trial/")
    suspend fun registerTrial(@Body request: RegistrationRequest): Response<Unit>

    /** The login of accounts that are not on SRP, with the password's hash. */
    @POST("api/v1/account/login/")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /** The server mails the reset instructions. */
    @POST("api/v1/account/password/reset/")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<Unit>

    /** Whether the account's synced data is encrypted. */
    @GET("api/v1/account/sync-state/")
    suspend fun getSyncState(): Response<SyncState>

    /** Signs in, or signs up, the email of a Google sign-in. */
    @POST("api/v1/sso/google/")
    suspend fun loginWithGoogle(@Body request: GoogleSsoRequest): Response<Unit>
    /** The password change (ChangePasswordHelper): 400 when the old password is wrong. */
    @POST("api/v1/account/change-password/")
    suspend fun changePassword(@Body payload: ChangePasswordPayload): Response<Unit>
    /** The account's groups and hosts. */
    @GET("api/v1/sync/")
    suspend fun getSyncData(): Response<SyncData>

    /**
     * The created group is read back as a GroupPayload. On an error status, body() is null and
     * errorBody() holds the server's answer.
     */
    @POST("api/v1/groups/")
    suspend fun postGroup(@Body group: GroupPayload): Response<GroupPayload>

    /**
     * The id goes into the path as text as well as into the body; for example, 42 gives
     * api/v1/hosts/42/.
     */
    @PUT("api/v1/hosts/{id}/")
    suspend fun putHost(@Path("id") id: Long, @Body host: HostPayload): Response<Unit>

    /** Shares the group, its nested groups and their hosts with the account's team. */
    @POST("api/v1/groups/{id}/share/")
    suspend fun shareGroup(@Path("id") id: Long): Response<ShareModel>

    /** Stops sharing every group (and its hosts) that the account shares. */
    @POST("api/v1/sharing/unshare-all/")
    suspend fun unshareEverything(): Response<Unit>

    /** A token for the feature-request board, or the channel to send requests through instead. */
    @GET("api/v1/feature-requests/token/")
    suspend fun requestFeatureRequestToken(): Response<FeatureRequestTokenResponse>
    /** The team's members and pending invites, the owner aside. */
    @GET("api/v1/team/members/")
    suspend fun getTeamMembers(): Response<List<TeamMemberItem>>

    /** Invites a member to the team; refused when the team's seats are taken. Answers the pending invites. */
    @POST("api/v1/team/invites/")
    suspend fun postInvite(@Body invite: InvitePayload): Response<List<MemberInvite>>

    /** Where the account's sync stands; its time becomes the last sync time (SyncServiceHelper.startFullSync). */
    @GET("api/v1/account/sync-status/")
    suspend fun getSyncStatus(): Response<SyncStatus>

    // The account's encryption keys (EncryptionApiHelper).
    @POST("api/v1/encryption/personal-key-set/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<EncryptedPersonalKeySet>

    /**
     * A Call runs only once, so a retry needs clone(). execute() blocks the calling thread, so it
     * must not run on Android's main thread.
     */
    @GET("api/v1/encryption/personal-key-set/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    /**
     * Sends the newly encrypted key. The answer is read as EncryptedEncryptionKey, which uses the
     * same field name, encryptedKey.
     */
    @POST("api/v1/encryption/key/")
    fun postNewEncryptedEncryptionKey(@Body key: NewEncryptedEncryptionKey): Call<EncryptedEncryptionKey>

    /**
     * As with the other Call methods, nothing is sent until execute() or enqueue(). On Android,
     * enqueue's callbacks run on the main thread by default.
     */
    @GET("api/v1/encryption/key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    /**
     * Makes one request only. The answer's meta.next and totalCount tell whether the server holds
     * more members than objects lists.
     */
    @GET("api/v1/team/member-public-keys/")
    fun requestTeamMemberPublicKeyCollection(): Call<TeamMemberPublicKeyCollection>

    // The move to the new encryption and its checks.
    @GET("api/v1/history/")
    suspend fun getHistory(): Response<List<Any>>

    @POST("api/v1/history/")
    suspend fun postHistory(@Body history: @JvmSuppressWildcards List<Any>): Response<Unit>

    /**
     * Uses the same path as getHistory and postHistory; only the HTTP verb tells the three apart.
     */
    @DELETE("api/v1/history/")
    suspend fun clearHistory(): Response<Unit>

    /**
     * Retrofit hands the full generic return type to Gson, so objects is filled with
     * StaleDeviceObject rather than raw maps.
     */
    @GET("api/v1/new-crypto/stale-devices/")
    suspend fun getStaleDevices(): Response<StaleObjectsResponse<StaleDeviceObject>>

    /**
     * Has the same response shape as getStaleDevices, here with StaleMemberObject elements.
     */
    @GET("api/v1/new-crypto/stale-members/")
    suspend fun getStaleMembers(): Response<StaleObjectsResponse<StaleMemberObject>>

    /**
     * Both fields of SrpSaltResponse are non-null Kotlin types, but Gson does not enforce that, so
     * a missing key reads as null.
     */
    @GET("api/v1/new-crypto/srp-salt/")
    suspend fun getSrpSalt(): Response<SrpSaltResponse>

    /**
     * The password travels in the POST body, not in the URL. The token it answers is a String, and
     * SrpMigrationOldPasswordRequest has a securityToken field for it.
     */
    @POST("api/v1/new-crypto/security-token/")
    suspend fun getSecurityToken(@Body request: SecurityTokenRequest): Response<SecurityTokenResponse>

    /**
     * Only the status code reports the result; the body is not read.
     */
    @POST("api/v1/new-crypto/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Unit>

    /**
     * A POST with no body; the answer holds the new salt and hmacSalt.
     */
    @POST("api/v1/new-crypto/regenerate/")
    suspend fun regenerateCrypto(): Response<RegeneratedCrypto>

    /**
     * Answers an ApiKey. Later calls that should carry it need an interface built from it, or
     * changed fields on the old ApiKey object, because the interceptor reads those fields on every
     * request.
     */
    @POST("api/v1/new-crypto/device-password-recovery/")
    suspend fun recoverDevicePassword(@Body request: DevicePasswordRecoveryRequest): Response<ApiKey>

    /** The groups that the account shares with its team, with their host counts. */
    @GET("api/v1/team/shared-groups/")
    suspend fun getSharedGroups(): Response<List<GroupDBModel>>

    /** A new team owned by the account (TeamCreationActivity). */
    @POST("api/v1/team/")
    suspend fun createTeam(@Body payload: Map<String, String>): Response<CreatedTeam>

    /** The data that the account shares with its team, to be kept as personal data (the downgrade). */
    @GET("api/v1/team/trial/shared-data/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    /** The same data with the server's answer, for a caller that reads a refusal (FetchSharedGroupsApiRepository). */
    @GET("api/v1/team/trial/shared-data/")
    suspend fun requestUserSharedDataForDeactivateNew(): Response<BulkModelFullData>

    /** Ends the team trial: the shared data becomes the account's own; answers the account. */
    @POST("api/v1/team/trial/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): DeactivateTeamTrialResponse
}
