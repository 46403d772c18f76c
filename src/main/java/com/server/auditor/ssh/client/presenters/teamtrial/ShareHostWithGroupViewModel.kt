/*
 * Backs the screen that shares a host through a group. attachView binds the view, shows the
 * starting name and starts loading the group's parameters, which come back through
 * onGroupParametersChanged. Typing is reported through onNameChanged, and submitting navigates
 * with the last name reported.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithGroupPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithGroupView
import com.server.auditor.ssh.client.interactors.groups.GroupParametersInteractor
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The host's group is shared while the name field is blank (its checker shows); a typed name
 * makes a new group for the host instead.
 */
class ShareHostWithGroupViewModel : ViewModel(), ShareHostWithGroupPresenter, GroupParametersInteractor.Listener {

    private var view: ShareHostWithGroupView? = null
    /**
     * Holds the last name reported by onNameChanged; onSubmit passes it on exactly as it stands,
     * blank included.
     */
    private var groupName = ""

    /**
     * The repository reads the host and group tables on Dispatchers.IO, and this view model is the
     * listener that hears the loaded parameters.
     */
    private val interactor = GroupParametersInteractor(
        GroupRepository(
            SAFactory.getInstance().hostDBAdapter, SAFactory.getInstance().groupDBAdapter, Dispatchers.IO
        ), this
    )

    override fun attachView(view: ShareHostWithGroupView, sharingGroupId: Long, groupName: String) {
        this.view = view
        view.bindListeners()
        view.showNote()
        view.setGroupName(groupName)
        // The load runs in viewModelScope, so it stops when the view model is cleared.
        viewModelScope.launch {
            interactor.loadGroupParameters(TermiusApplication.getTermiusAppContext(), sharingGroupId)
        }
    }

    /** Only reads the name: the field shows it already, and setting it again would call back here. */
    override fun onNameChanged(name: String) {
        groupName = name
        view?.setCheckerVisibility(if (name.isBlank()) View.VISIBLE else View.GONE)
    }

    override fun onSubmit() {
        view?.navigateWithName(groupName)
    }

    override fun onBack() {
        view?.navigateBack()
    }

    override fun onGroupParametersChanged(groupParameters: GroupItemValues) {
        view?.showGroupParameters(groupParameters)
    }

    /**
     * The interactor's default name is ignored; the name shown is the one given to attachView or
     * typed afterwards.
     */
    override fun onDefaultGroupNameReceived(defaultGroupName: String) = Unit
}
