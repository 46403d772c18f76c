/*
 * Lists the commands a presenter sends to the default shared group screen. Under the class-level
 * AddToEndSingle, the latest call of each method is kept and replayed to a view that attaches
 * again.
 */
package com.server.auditor.ssh.client.views.sharing.defaultgroup

import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/** The default shared group's screen: the group, the team's members and the invite form. */
@AddToEndSingle
interface CreateDefaultSharedGroupView : MvpView {
    fun initView()
    fun showProgress()
    fun hideProgress()
    /**
     * showError and finish reach a view once and are not replayed, so a recreated screen neither
     * shows the error again nor closes again.
     */
    @OneExecution
    fun showError()
    @OneExecution
    fun finish()
    fun enableInviteButton()
    fun disableInviteButton()
    fun showInviteSending()
    fun updateInvites(list: List<MemberInvite>)
    fun updateInvitesCounter(count: Int, limit: Int)
    fun showEmptyTeam()
    fun setInviteFieldsCount(count: Int)
    fun showInviteInput()
    fun showRoleSelector()
    fun showInviteHint()
    fun showTeamMembers(members: List<TeamMemberItem>)
    fun showCreatedGroups(groups: List<HostGroupItem>)
}
