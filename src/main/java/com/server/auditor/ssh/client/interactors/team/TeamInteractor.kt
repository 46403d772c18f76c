package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.repositories.storage.StorageRepository
import com.server.auditor.ssh.client.repositories.team.TeamApiService
import com.server.auditor.ssh.client.synchronization.api.models.sync.InvitePayload

/** Creates the account's team and invites its first members. */
class TeamInteractor(
    private val teamApiService: TeamApiService,
    private val storageRepository: StorageRepository,
    private val callback: Callback
) {
    interface Callback {
        /** The team exists: the group can be shared with it. */
        fun onGroupShareRequested()

        /** The server refused the team. */
        fun onTeamError(message: String)

        /** The server could not be reached: the request can be repeated. */
        fun onRetryRequested()
    }

    suspend fun createTeam(teamName: String, invites: List<InvitePayload>) {
        when (val result = teamApiService.createTeam(teamName)) {
            is CallResult.Success -> {
                result.body?.let { storageRepository.setTeamId(it.id) }
                // an invite that fails leaves the team as it is: the team's screen invites again
                invites.forEach { teamApiService.invite(it) }
                callback.onGroupShareRequested()
            }
            is CallResult.Failed -> callback.onTeamError(result.message)
            is CallResult.NetworkError -> callback.onRetryRequested()
        }
    }
}
