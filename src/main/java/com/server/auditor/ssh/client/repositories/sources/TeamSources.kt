/*
 * Holds remote sources that each make one API call on their given dispatcher and return the
 * decoded body. Failures leave by exception. api() throws when no client exists, and bodyOrThrow
 * turns a refused response into an IOException. Its message is the server's detail field when the
 * error body has one; otherwise it is the status, for example "HTTP 500". A successful response
 * without a body throws too, as "HTTP 204" for example.
 */
package com.server.auditor.ssh.client.repositories.sources

import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.login.TeamInfo
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.synchronization.api.models.sync.InvitePayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

// The team's data on the server. Each call throws IOException with the reason when the server
// can't be reached or refuses.

private fun <T> Response<T>.bodyOrThrow(): T = body().takeIf { isSuccessful } ?: throw IOException(
    errorBody()?.string()?.let { AppState.gson.fromJson(it, Map::class.java)?.get("detail") as? String } ?: "HTTP ${code()}"
)

/**
 * Shared with TeamApiService; a missing client is reported as IOException, the same type as a
 * refusal, so callers handle both alike.
 */
internal fun ApiClientFactory.api() = syncRestInterface ?: throw IOException("Not logged in")

/** Sends invites to the team of the group being shared. */
class GroupRemoteSource(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {
    /** The team's pending invites, the new one with them. */
    suspend fun sendInvite(email: String, role: String): List<MemberInvite> = withContext(dispatcher) {
        // The invite list is the response body itself, so an answer without a body throws rather
        // than giving an empty list.
        apiClientFactory.api().postInvite(InvitePayload(email, role)).bodyOrThrow()
    }
}

class TeamInvitesRemoteSource(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {
    suspend fun getTeamMembers(): List<TeamMemberItem> = withContext(dispatcher) {
        apiClientFactory.api().getTeamMembers().bodyOrThrow()
    }
}

class TeamTrialRemoteSource(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {
    /** The account's team with its seats; null when it has none. */
    suspend fun getTeam(): TeamInfo? = withContext(dispatcher) {
        // Makes the same bulk account request as SyncServiceHelper.bulkAccountSync but keeps only
        // its team and stores nothing.
        apiClientFactory.api().requestBulkAccount().bodyOrThrow().team
    }
}

/** The team trial's data kept encrypted on the device; the trial's own flow reads it. */
class TeamTrialEncryptedSource(
    @Suppress("unused") private val repository: KeyValueRepository,
    @Suppress("unused") private val dispatcher: CoroutineDispatcher
)
