/*
 * Keeps the offline error screen's view and turns its retry and dismiss into forward and back
 * navigation; before attachView both calls do nothing, because the view is still null.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.contracts.teamtrial.OfflineErrorPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.OfflineErrorView

class OfflineErrorViewModel : ViewModel(), OfflineErrorPresenter {

    private var view: OfflineErrorView? = null

    override fun attachView(view: OfflineErrorView) {
        this.view = view
        view.bindListeners()
    }

    override fun onRetry() {
        view?.navigateForward()
    }

    override fun onDismiss() {
        view?.navigateBack()
    }
}
