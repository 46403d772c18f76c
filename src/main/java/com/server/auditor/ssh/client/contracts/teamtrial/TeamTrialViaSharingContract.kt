/*
 * Pairs the presenter of the screen shown after the team is created with its view. The presenter
 * receives the view, group id and team name, takes invite emails with a role, and receives the
 * loaded member and host lists. The view sets itself up, shows the group, lists invites, clears
 * the email field, and ends by hiding progress or showing the empty state.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues

// The screen after the team was created: the shared group and invites to the team.

interface TeamTrialViaSharingPresenter {
    fun updateFragmentView(view: TeamTrialViaSharingView, groupId: Long, nameOfTeam: String)
    fun onAddAnotherMemberButtonClicked(email: String)
    fun setRole(role: String)
    /** Done. */
    fun onListEmpty()
    // The team's invites, as the screen lists them.
    fun onTeamMembersLoaded(sharedWithTeamMembers: List<MemberInvite>)
    fun onSharedHostsLoaded(sharedHosts: List<MemberInvite>)
    fun onMembersUpdated(sharedWithTeamMembers: List<MemberInvite>)
}

interface TeamTrialViaSharingView {
    fun setupViews()
    fun setupSubtitle()
    fun initDefaultRole(rolePosition: Int)
    fun showGroupInfo(valuesForGroupItem: GroupItemValues)
    fun updateInvitingMembersList(list: MutableList<MemberInvite>)
    fun clearTeamMemberEmailField()
    fun onBackPressed()
    fun hideProgress()
    /** Done: nothing more to invite. */
    fun showEmptyListState()
}
