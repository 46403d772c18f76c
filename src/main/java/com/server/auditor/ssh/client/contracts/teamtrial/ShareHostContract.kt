/*
 * Declares two presenter–view pairs for naming the sharing group: one for a host without a group,
 * one for a host that has a group. Each presenter receives name edits and the final action from
 * its view. Each view shows a note and the name, enables its next step, and navigates on with a
 * name, back or home.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues

// The screens that name the group a host is shared through: a new group when the host has none,
// or the host's own group (a typed name makes a new one instead).

interface ShareHostWithoutGroupPresenter {
    fun attachView(view: ShareHostWithoutGroupView)
    fun onCancel()
    fun onNameChanged(name: String)
    fun onCreateGroupClicked()
}

interface ShareHostWithoutGroupView {
    fun bindListeners()
    fun showNote()
    fun setGroupName(name: String)
    fun setContinueEnabled(enabled: Boolean)
    fun navigateForward()
    /** On with [name] as the group to create. */
    fun navigateWithName(name: String)
    fun navigateHome()
}

interface ShareHostWithGroupPresenter {
    /**
     * Also takes the host's group id and name with the view, because this screen starts from an
     * existing group.
     */
    fun attachView(view: ShareHostWithGroupView, sharingGroupId: Long, groupName: String)
    fun onBack()
    fun onNameChanged(name: String)
    fun onSubmit()
}

interface ShareHostWithGroupView {
    fun bindListeners()
    fun showNote()
    fun setGroupName(name: String)
    fun setCheckerVisibility(visibility: Int)
    fun showGroupParameters(groupParameters: GroupItemValues)
    fun navigateForward()
    /** On with [name] as the group to create; a blank one keeps the host's group. */
    fun navigateWithName(name: String)
    fun navigateHome()
    fun navigateBack()
}
