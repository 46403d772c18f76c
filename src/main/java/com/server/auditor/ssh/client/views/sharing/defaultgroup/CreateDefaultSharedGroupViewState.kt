/*
 * Implements each view method by wrapping the call in a ViewCommand, storing that command in
 * viewCommands and then running the call on each attached view. The tags decide what a later view
 * receives: methods that share a tag replace one another, and OneExecution commands are removed
 * once delivered.
 */
package com.server.auditor.ssh.client.views.sharing.defaultgroup

import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * The view state that CreateDefaultSharedGroupPresenter$$ViewStateProvider hands out: each call
 * reaches the attached views and is kept, by its strategy and tag, for views that attach later.
 */
class CreateDefaultSharedGroupViewState : MvpViewState<CreateDefaultSharedGroupView>(), CreateDefaultSharedGroupView {

    /**
     * strategy defaults to AddToEndSingleTagStrategy, which stores only the newest command with a
     * given tag.
     */
    private fun apply(
        tag: String,
        strategy: Class<out StateStrategy> = AddToEndSingleTagStrategy::class.java,
        call: (CreateDefaultSharedGroupView) -> Unit
    ) {
        val command = object : ViewCommand<CreateDefaultSharedGroupView>(tag, strategy) {
            override fun apply(view: CreateDefaultSharedGroupView) = call(view)
        }
        // The command is stored before any view is touched, so a call made while no view is
        // attached is still queued; under the tag strategy the older command with this tag is
        // dropped first.
        viewCommands.beforeApply(command)
        // When no view is attached, delivery waits until a view attaches.
        if (hasNotView()) return
        views.forEach(call)
        // OneExecution removes the command here, after delivery, while the tag strategy keeps it
        // for views that attach later.
        viewCommands.afterApply(command)
    }

    override fun initView() = apply("initView") { it.initView() }
    /**
     * showProgress and hideProgress share the tag "progress": after a show and then a hide, a
     * newly attached view gets only hideProgress.
     */
    override fun showProgress() = apply("progress") { it.showProgress() }
    override fun hideProgress() = apply("progress") { it.hideProgress() }
    override fun showError() = apply("showError", OneExecutionStateStrategy::class.java) { it.showError() }
    override fun finish() = apply("finish", OneExecutionStateStrategy::class.java) { it.finish() }
    /**
     * enableInviteButton, disableInviteButton and showInviteSending share the tag "inviteButton",
     * so only the button's last state is replayed.
     */
    override fun enableInviteButton() = apply("inviteButton") { it.enableInviteButton() }
    override fun disableInviteButton() = apply("inviteButton") { it.disableInviteButton() }
    override fun showInviteSending() = apply("inviteButton") { it.showInviteSending() }
    override fun updateInvites(list: List<MemberInvite>) = apply("updateInvites") { it.updateInvites(list) }
    override fun updateInvitesCounter(count: Int, limit: Int) =
        apply("updateInvitesCounter") { it.updateInvitesCounter(count, limit) }
    override fun showEmptyTeam() = apply("showEmptyTeam") { it.showEmptyTeam() }
    override fun setInviteFieldsCount(count: Int) = apply("setInviteFieldsCount") { it.setInviteFieldsCount(count) }
    override fun showInviteInput() = apply("showInviteInput") { it.showInviteInput() }
    override fun showRoleSelector() = apply("showRoleSelector") { it.showRoleSelector() }
    override fun showInviteHint() = apply("showInviteHint") { it.showInviteHint() }
    override fun showTeamMembers(members: List<TeamMemberItem>) = apply("showTeamMembers") { it.showTeamMembers(members) }
    override fun showCreatedGroups(groups: List<HostGroupItem>) = apply("showCreatedGroups") { it.showCreatedGroups(groups) }
}
