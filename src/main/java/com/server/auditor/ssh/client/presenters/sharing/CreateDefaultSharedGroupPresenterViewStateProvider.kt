/*
 * Gives Moxy a new CreateDefaultSharedGroupViewState for the presenter of the matching name on
 * each getViewState call.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.views.sharing.defaultgroup.CreateDefaultSharedGroupViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateDefaultSharedGroupPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CreateDefaultSharedGroupViewState()
}
