/*
 * Names a new group when a host is shared without one. attachView shows the note, binds the
 * listeners and loads a default name into the field. Each edit stores the name and enables or
 * disables Continue, and create passes the stored name on to navigation.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithoutGroupPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.ShareHostWithoutGroupView
import com.server.auditor.ssh.client.interactors.groups.GroupParametersInteractor
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareHostWithoutGroupScreenViewModel : ViewModel(),
    ShareHostWithoutGroupPresenter,
    GroupParametersInteractor.Listener {

    private var view: ShareHostWithoutGroupView? = null
    private var groupName = ""

    /**
     * The view model is the listener, so loaded values come back through the two callbacks below.
     */
    private val groupParametersInteractor = GroupParametersInteractor(
        GroupRepository(
            SAFactory.getInstance().hostDBAdapter, SAFactory.getInstance().groupDBAdapter, Dispatchers.IO
        ), this
    )

    override fun onGroupParametersChanged(groupParameters: GroupItemValues) = Unit

    override fun onDefaultGroupNameReceived(defaultGroupName: String) {
        view?.setGroupName(defaultGroupName)
    }

    override fun onCancel() {
        view?.navigateHome()
    }

    override fun onNameChanged(name: String) {
        // A name of only spaces, such as "   ", leaves Continue disabled.
        val enableAction = name.isNotEmpty() && name.isNotBlank()
        // Only reads the name: the field shows it already, and setting it again would call back here.
        groupName = name
        view?.setContinueEnabled(enableAction)
    }

    override fun onCreateGroupClicked() {
        // Passes the name last stored by onNameChanged; the view is not read again here.
        view?.navigateWithName(groupName)
    }

    override fun attachView(view: ShareHostWithoutGroupView) {
        this.view = view
        view.showNote()
        view.bindListeners()
        // Runs after the listeners are bound; the default name arrives through
        // onDefaultGroupNameReceived, which puts it in the field.
        viewModelScope.launch {
            groupParametersInteractor.loadDefaultGroupName(TermiusApplication.getTermiusAppContext())
        }
    }
}
