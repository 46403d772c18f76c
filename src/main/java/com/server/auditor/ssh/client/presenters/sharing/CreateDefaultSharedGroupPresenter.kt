/*
 * Runs the screen that creates a default shared group and invites team members to it, as a Moxy
 * presenter. The init block builds four interactors with this presenter as their callback, and
 * their results come back through the override methods. On first attach the group is created and
 * then team members are loaded. An empty team switches the view to invite input and trial invites;
 * otherwise the members with access are shown and the first group is saved. An invite counter with
 * a limit gates the invite button, along with the group name.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.interactor.CreateGroupInteractor
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.views.sharing.defaultgroup.CreateDefaultSharedGroupView
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItem
import com.server.auditor.ssh.client.interactors.teams.TeamInvitesInteractor
import com.server.auditor.ssh.client.interactors.teams.TeamTrialInteractor
import com.server.auditor.ssh.client.groups.GroupCreator
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.repositories.group.GroupInMemoryRepository
import com.server.auditor.ssh.client.repositories.local.TeamTrialLocalSource
import com.server.auditor.ssh.client.repositories.sources.GroupRemoteSource
import com.server.auditor.ssh.client.repositories.sources.TeamInvitesRemoteSource
import com.server.auditor.ssh.client.repositories.sources.TeamTrialEncryptedSource
import com.server.auditor.ssh.client.repositories.sources.TeamTrialRemoteSource
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class CreateDefaultSharedGroupPresenter : MvpPresenter<CreateDefaultSharedGroupView>(),
    CreateGroupInteractor.Callback,
    TeamInvitesInteractor.Callback,
    TeamTrialInteractor.Callback,
    GroupCreator.Callback {
    private val inviteInteractor: CreateGroupInteractor
    private val selectedMembers: TeamMemberItemList = TeamMemberItemList()
    /**
     * True only after onInviteLimitSet; until then the counter neither moves nor disables the
     * invite button.
     */
    private var trackingInvites: Boolean = false
    private val teamInvitesInteractor: TeamInvitesInteractor
    private val syncHelper: SyncServiceHelper
    private var groupName: String = ""
    private var role: String = ""
    /**
     * Stored as one less than the limit reported by the callback.
     */
    private var inviteLimit: Int = 0
    private var acceptedInvitesCount: Int = 0
    private val teamTrialInteractor: TeamTrialInteractor
    private val groupInteractor: GroupCreator
    /**
     * Set by onGroupRestored; once true, createDefaultSharedGroup no longer saves the first group.
     */
    private var groupRestored: Boolean = false
    override fun onEmptyResult() {
    }

    /**
     * Saves the first group only if no restore has been reported and the presenter scope is still
     * active when the coroutine runs.
     */
    private fun createDefaultSharedGroup() {
        presenterScope.launch {
            if (!groupRestored && isActive) {
                groupInteractor.saveFirstGroup()
            }
        }
    }

    /**
     * A blank name (empty or whitespace only) disables the button first; otherwise, once tracking
     * has started, reaching the stored limit disables it.
     */
    private fun updateViewState() {
        if (groupName.isBlank() || groupName.isEmpty()) {
            viewState.disableInviteButton()
        } else if (trackingInvites && acceptedInvitesCount >= inviteLimit) {
            viewState.disableInviteButton()
        } else {
            viewState.enableInviteButton()
        }
    }

    fun onDismissPressed() {
        viewState.finish()
    }

    fun onCancelPressed() {
        viewState.finish()
    }

    fun onInvitePressed() {
        // Copies the fields so the coroutine sends the name and role as they were at the press,
        // even if the setters run before it starts.
        val groupName = groupName
        val role = role
        viewState.showInviteSending()
        updateViewState()
        presenterScope.launch {
            inviteInteractor.sendInvite(groupName, role)
        }
    }

    fun setRole(role: String) {
        this.role = role
    }

    fun setGroupName(text: String) {
        this.groupName = text
        updateViewState()
    }

    override fun onTrialInvitesReady(list: List<MemberInvite>) {
        viewState.updateInvites(list)
        if (trackingInvites) {
            // Each ready callback counts as one accepted invite while tracking is on.
            acceptedInvitesCount = acceptedInvitesCount + 1
            viewState.updateInvitesCounter(acceptedInvitesCount, inviteLimit)
            updateViewState()
        }
    }

    override fun onBackPressed() {
        viewState.finish()
    }

    override fun onTeamMembersLoaded(items: List<TeamMemberItem>) {
        viewState.hideProgress()
        if (items.isEmpty()) {
            viewState.showEmptyTeam()
            viewState.setInviteFieldsCount(1)
            viewState.showInviteInput()
            viewState.showRoleSelector()
            viewState.showInviteHint()
            viewState.disableInviteButton()
            // The empty-team path loads trial invites instead of saving a group; the group is
            // saved later through onTrialInvitesAdded.
            presenterScope.launch {
                teamTrialInteractor.loadTrialInvites()
            }
        } else {
            // All loaded members are kept, but only those with access granted and no pending
            // invite are shown.
            selectedMembers.addAll(items)
            val enabledTeamMembers = items
                .filter { it.isAccessGranted() && !it.isPendingInvite() }
            if (enabledTeamMembers.isNotEmpty()) {
                viewState.showTeamMembers(enabledTeamMembers)
            }
            createDefaultSharedGroup()
        }
    }

    override fun onInviteLimitSet(inviteLimit: Int) {
        trackingInvites = true
        // Example: a reported limit of 3 gives inviteLimit 2, so the invite button is disabled
        // after two accepted invites.
        this.inviteLimit = inviteLimit - 1
        this.acceptedInvitesCount = 0
        viewState.updateInvitesCounter(acceptedInvitesCount, this.inviteLimit)
    }

    override fun onSharedGroupCreated(group: GroupDBModel) {
        viewState.showCreatedGroups(listOf(HostGroupItem(group)))
    }

    override fun onFailed() {
        viewState.hideProgress()
        viewState.showError()
    }

    /**
     * Marks the group as restored so that later saves are skipped, and starts a full sync.
     */
    override fun onGroupRestored() {
        groupRestored = true
        presenterScope.launch {
            syncHelper.startFullSync()
        }
    }

    override fun onFirstViewAttach() {
        viewState.initView()
        viewState.showProgress()
        // createSharedGroup is called before team members are requested, in the same coroutine.
        presenterScope.launch {
            groupInteractor.createSharedGroup()
            teamInvitesInteractor.loadTeamMembers(this)
        }
    }

    override fun onTrialInvitesAdded(list: List<MemberInvite>) {
        viewState.updateInvites(list)
        createDefaultSharedGroup()
    }

    override fun onTrialInviteRemoved(list: List<MemberInvite>) {
        viewState.updateInvites(list)
        if (trackingInvites) {
            // Mirrors onTrialInvitesReady, giving back one slot of the limit, so the button can be
            // enabled again once the count drops below it.
            acceptedInvitesCount = acceptedInvitesCount - 1
            viewState.updateInvitesCounter(acceptedInvitesCount, inviteLimit)
            updateViewState()
        }
    }

    /**
     * Wires each interactor with this presenter as its callback. GroupCreator pairs an in-memory
     * repository with the database group repository, and both trial sources share the sensitive
     * key-value repository on the IO dispatcher.
     */
    init {
        inviteInteractor = CreateGroupInteractor(
            GroupRemoteSource(
                AppState.apiClientFactory,
                AppState.dispatcher
            ),
            this
        )
        teamInvitesInteractor = TeamInvitesInteractor(
            TeamInvitesRemoteSource(AppState.apiClientFactory, AppState.dispatcher),
            TeamTrialRemoteSource(AppState.apiClientFactory, AppState.dispatcher),
            this
        )
        teamTrialInteractor = TeamTrialInteractor(
            TeamTrialLocalSource(
                TermiusStorage
                    .getInstance()
                    .sensitiveKeyValueRepository, Dispatchers.IO
            ),
            TeamTrialEncryptedSource(
                TermiusStorage
                    .getInstance()
                    .sensitiveKeyValueRepository, Dispatchers.IO
            ),
            this
        )
        groupInteractor = GroupCreator(
            GroupInMemoryRepository(),
            SAFactory
                .getInstance()
                .groupDBRepository, this
        )
        syncHelper = SAFactory.getInstance().syncServiceHelper
    }
}
