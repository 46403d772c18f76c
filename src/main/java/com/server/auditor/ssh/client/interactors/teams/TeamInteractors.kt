package com.server.auditor.ssh.client.interactors.teams

import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.repositories.local.TeamTrialLocalSource
import com.server.auditor.ssh.client.repositories.sources.TeamInvitesRemoteSource
import com.server.auditor.ssh.client.repositories.sources.TeamTrialEncryptedSource
import com.server.auditor.ssh.client.repositories.sources.TeamTrialRemoteSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.IOException

/** Loads the team's members and its seats. */
class TeamInvitesInteractor(
    private val invitesRemoteSource: TeamInvitesRemoteSource,
    private val trialRemoteSource: TeamTrialRemoteSource,
    private val callback: Callback
) {
    interface Callback {
        fun onTeamMembersLoaded(items: List<TeamMemberItem>)

        /** The team's seats, the owner's among them. */
        fun onInviteLimitSet(inviteLimit: Int)

        fun onFailed()

        /** The account has no team. */
        fun onEmptyResult()
    }

    suspend fun loadTeamMembers(scope: CoroutineScope) {
        val members = scope.async { invitesRemoteSource.getTeamMembers() }
        try {
            val team = trialRemoteSource.getTeam()
            if (team == null) {
                members.cancel()
                callback.onEmptyResult()
                return
            }
            callback.onInviteLimitSet(team.slotsCount)
            callback.onTeamMembersLoaded(members.await())
        } catch (e: IOException) {
            callback.onFailed()
        }
    }
}

/** The invites that the team trial's flow sent from this device. */
class TeamTrialInteractor(
    private val localSource: TeamTrialLocalSource,
    @Suppress("unused") private val encryptedSource: TeamTrialEncryptedSource,
    private val callback: Callback
) {
    interface Callback {
        fun onTrialInvitesAdded(list: List<MemberInvite>)

        fun onTrialInviteRemoved(list: List<MemberInvite>)

        fun onBackPressed()
    }

    suspend fun loadTrialInvites() {
        val invites = localSource.getInvites()
        if (invites.isNotEmpty()) callback.onTrialInvitesAdded(invites)
    }
}
