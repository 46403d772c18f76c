package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.data.api.LoginRequest
import com.server.auditor.ssh.client.data.api.LoginResponse
import com.server.auditor.ssh.client.data.api.RegistrationRequest
import com.server.auditor.ssh.client.data.api.ResetPasswordRequest
import com.server.auditor.ssh.client.data.sso.GoogleSsoRequest
import com.server.auditor.ssh.client.data.sync.SyncState
import com.server.auditor.ssh.client.navigation.Notification
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import retrofit2.Response
import retrofit2.http.Body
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
}
