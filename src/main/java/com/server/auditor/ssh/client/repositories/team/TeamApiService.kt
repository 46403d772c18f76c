/*
 * Each call builds its request inside the callServer block, passing the given dispatcher and
 * AppState.gson, and returns the CallResult that callServer produces.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.callServer
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.repositories.sources.api
import com.server.auditor.ssh.client.synchronization.api.models.sync.InvitePayload
import kotlinx.coroutines.CoroutineDispatcher

/** The team that the server created for the account. */
class CreatedTeam(val id: Int)

/** The logged-in account's team on the server. */
class TeamApiService(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher) {

    /**
     * The name is sent as a one-entry map under "name"; CreatedTeam keeps only the new team's id.
     */
    suspend fun createTeam(name: String): CallResult<CreatedTeam> =
        callServer(dispatcher, AppState.gson) { apiClientFactory.api().createTeam(mapOf("name" to name)) }

    suspend fun invite(invite: InvitePayload): CallResult<List<MemberInvite>> =
        callServer(dispatcher, AppState.gson) { apiClientFactory.api().postInvite(invite) }
}
