package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.navigation.Notification
import com.server.auditor.ssh.client.navigation.TeamMember
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.FeatureRequestTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangePasswordPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.SyncStatus
import retrofit2.Response
import retrofit2.http.Body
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

    /** The password change (ChangePasswordHelper): 400 when the old password is wrong. */
    @POST("api/v1/account/change-password/")
    suspend fun changePassword(@Body payload: ChangePasswordPayload): Response<Unit>

    /** Stops sharing every group (and its hosts) that the account shares. */
    @POST("api/v1/sharing/unshare-all/")
    suspend fun unshareEverything(): Response<Unit>

    /** A token for the feature-request board, or the channel to send requests through instead. */
    @GET("api/v1/feature-requests/token/")
    suspend fun requestFeatureRequestToken(): Response<FeatureRequestTokenResponse>
    /** Where the account's sync stands; its time becomes the last sync time (SyncServiceHelper.startFullSync). */
    @GET("api/v1/account/sync-status/")
    suspend fun getSyncStatus(): Response<SyncStatus>

    /** The members of the team that the account owns (the plan chooser's team-trial page). */
    @GET("api/v1/team/members/")
    suspend fun getTeamMembers(): Response<List<TeamMember>>

    /** The groups that the account shares with its team, with their host counts. */
    @GET("api/v1/team/shared-groups/")
    suspend fun getSharedGroups(): Response<List<GroupDBModel>>

    /** A new team owned by the account (TeamCreationActivity). */
    @POST("api/v1/team/")
    suspend fun createTeam(@Body payload: Map<String, String>): Response<Unit>

    /** The data that the account shares with its team, to be kept as personal data (the downgrade). */
    @GET("api/v1/team/trial/shared-data/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    /** Ends the team trial: the shared data becomes the account's own; answers the account. */
    @POST("api/v1/team/trial/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): DeactivateTeamTrialResponse
}
