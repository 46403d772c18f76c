/*
 * Drives the screen shown after a group is created, where members are invited to the team.
 * updateFragmentView must come first: it stores the view and shows group values, and until then
 * every view call is skipped. The invite field sends through CreateGroupInteractor with the role
 * last passed to setRole, and the interactor's callbacks refill the list. The last set of sent
 * invites is kept so a failure can be shown after it, and the pending invites are saved to local
 * storage.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.interactor.CreateGroupInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingView
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.interactors.groups.GroupParametersInteractor
import com.server.auditor.ssh.client.repositories.local.TeamTrialLocalSource
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository
import com.server.auditor.ssh.client.repositories.sources.GroupRemoteSource
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuccessfullyCreatedScreenViewModel : ViewModel(), TeamTrialViaSharingPresenter,
    CreateGroupInteractor.Callback, GroupParametersInteractor.Listener {

    /**
     * Group values loaded for this view model come back through onGroupParametersChanged.
     */
    private val groupParametersInteractor = GroupParametersInteractor(
        GroupRepository(
            SAFactory.getInstance().hostDBAdapter, SAFactory.getInstance().groupDBAdapter, Dispatchers.IO
        ), this
    )
    /**
     * Invite results come back through the Callback methods of this class.
     */
    private val interactor = CreateGroupInteractor(
        GroupRemoteSource(AppState.apiClientFactory, AppState.dispatcher), this
    )
    private val localSource = TeamTrialLocalSource(TermiusStorage.getInstance().sensitiveKeyValueRepository, Dispatchers.IO)
    private var view: TeamTrialViaSharingView? = null
    private var teamName: String? = null
    /**
     * Empty until setRole is called; sendInvite takes whatever is set at that moment.
     */
    private var role: String = ""
    /** The team's invites as the server last answered them, each shown as sent. */
    private var sentInvites = emptyList<MemberInvite>()


    override fun updateFragmentView(
        view: TeamTrialViaSharingView,
        groupId: Long,
        nameOfTeam: String
    ) {
        // The view is stored inside the coroutine, so a callback that runs before this point finds
        // it null and changes nothing.
        viewModelScope.launch {
            teamName = nameOfTeam
            this@SuccessfullyCreatedScreenViewModel.view = view
            view.setupViews()
            view.initDefaultRole(1)
            view.setupSubtitle()
            // -1 means no group was selected, so default values are shown
            if (groupId != -1L) {
                // The loaded values reach the view through onGroupParametersChanged.
                groupParametersInteractor.loadGroupParameters(TermiusApplication.getTermiusAppContext(), groupId)
            } else {
                view.showGroupInfo(GroupItemValues())
            }
        }
    }

    override fun onAddAnotherMemberButtonClicked(email: String) {
        viewModelScope.launch {
            with(email) {
                // An email of only spaces sends nothing and gives no feedback.
                if (isNotEmpty() && isNotBlank()) {
                    interactor.sendInvite(this, role)
                }
            }
        }
    }

    override fun onTeamMembersLoaded(sharedWithTeamMembers: List<MemberInvite>) {
        view?.run {
            hideProgress()
            // The view gets a new mutable list, so its edits don't reach the list that was passed
            // in.
            updateInvitingMembersList(
                sharedWithTeamMembers.toMutableList()
            )
        }
    }


    override fun onSharedHostsLoaded(sharedHosts: List<MemberInvite>) {
        view?.updateInvitingMembersList(sharedHosts.toMutableList())
    }

    override fun onMembersUpdated(sharedWithTeamMembers: List<MemberInvite>) {
        view?.updateInvitingMembersList(sharedWithTeamMembers.toMutableList())
    }

    override fun onListEmpty() {
        view?.showEmptyListState()
    }

    /** The server took the invite: the team's invites are listed, each as sent, and the field is emptied. */
    override fun onTrialInvitesReady(list: List<MemberInvite>) {
        // For example, two invites from the server become two rows marked done with the sent text;
        // their other fields are kept.
        sentInvites = list.map { it.copy(status = MemberInvite.STATUS_DONE, resultMessage = message(R.string.invite_member_sent)) }
        view?.clearTeamMemberEmailField()
        // Going through onTeamMembersLoaded also hides the progress indicator.
        onTeamMembersLoaded(sentInvites)
    }

    /** The team's pending invites, the ones of this screen among them: kept for the default shared group's screen. */
    override fun onTrialInvitesAdded(list: List<MemberInvite>) {
        // The save runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch { localSource.saveInvites(list) }
    }

    /** The invite was refused: a failed row follows the sent ones, and the email stays in its field. */
    override fun onFailed() = onMembersUpdated(
        sentInvites + MemberInvite(-1, "", role, MemberInvite.STATUS_FAILED, message(R.string.invite_member_failed))
    )

    /**
     * Uses the application context, so text can be read even while no view is attached.
     */
    private fun message(id: Int) = TermiusApplication.getTermiusAppContext().getString(id)

    override fun onDefaultGroupNameReceived(defaultGroupName: String) = Unit

    override fun onGroupParametersChanged(groupParameters: GroupItemValues) {
        view?.showGroupInfo(groupParameters)
    }

    override fun setRole(role: String) {
        // Affects only invites sent after this call and the failed row built by onFailed.
        this.role = role
    }
}
