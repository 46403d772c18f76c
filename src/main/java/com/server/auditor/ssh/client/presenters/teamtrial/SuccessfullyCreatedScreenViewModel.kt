package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.CreateGroupInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingView
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.interactors.groups.GroupParametersInteractor
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository
import com.server.auditor.ssh.client.repositories.teamtrial.TeamRepository
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SuccessfullyCreatedScreenViewModel : ViewModel(), TeamTrialViaSharingPresenter,
    CreateGroupInteractor.Callback, GroupParametersInteractor.Listener {

    private val presenter = GroupParametersInteractor(
        GroupRepository(
            SAFactory.getInstance().hostDBAdapter, SAFactory.getInstance().groupDBAdapter, Dispatchers.IO
        ), this
    )
    private val interactor = CreateGroupInteractor(
        TeamRepository(AppState.apiClientFactory, AppState.dispatcher), this
    )
    private var view: TeamTrialViaSharingView? = null
    private var teamName: String? = null
    private var role: String = ""


    override fun updateFragmentView(
        view: TeamTrialViaSharingView,
        groupId: Long,
        nameOfTeam: String
    ) {
        // viewModelScope dispatches on Main.immediate, so the setup below runs before this call
        // returns, up to the first suspension.
        viewModelScope.launch {
            teamName = nameOfTeam
            // Set before loading, because onGroupParametersChanged updates the screen only through
            // this field; a result arriving while it is null is dropped.
            this@SuccessfullyCreatedScreenViewModel.view = view
            view.initViews()
            view.setStep(1)
            view.setupListeners()
            // -1 means no group was selected, so default values are shown
            if (groupId != -1L) {
                presenter.loadGroupParameters(TermiusApplication.getTermiusAppContext(), groupId)
            } else {
                // No load happens here; the screen gets GroupItemValues() defaults directly.
                view.updateGroupParameters(GroupItemValues())
            }
        }
    }

    override fun onAddAnotherMemberButtonClicked(email: String) {
        viewModelScope.launch {
            with(email) {
                // Empty or whitespace-only emails are skipped without calling the interactor.
                if (isNotEmpty() && isNotBlank()) {
                    // Uses the role from the last setRole call, or an empty string if none was
                    // made.
                    interactor.inviteMember(this, role)
                }
            }
        }
    }

    override fun onTeamMembersLoaded(sharedWithTeamMembers: List<MemberInvite>) {
        view?.run {
            // Only this callback hides the progress indicator; the other list updates leave it as
            // it is.
            hideProgress()
            updateMembersList(
                sharedWithTeamMembers
            )
        }
    }


    override fun onSharedHostsLoaded(sharedHosts: List<MemberInvite>) {
        view?.updateMembersList(sharedHosts)
    }

    override fun onMembersUpdated(sharedWithTeamMembers: List<MemberInvite>) {
        view?.updateMembersList(sharedWithTeamMembers)
    }

    override fun onListEmpty() {
        view?.showEmptyListState()
    }

    override fun onDefaultGroupNameReceived(defaultGroupName: String) = Unit

    override fun onGroupParametersChanged(groupParameters: GroupItemValues) {
        view?.updateGroupParameters(groupParameters)
    }

    override fun setRole(role: String) {
        this.role = role
    }

    companion object

}
