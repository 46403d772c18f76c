/*
 * Pairs a presenter, which attachView hands its view and which is told of retry or dismiss, with a
 * view that binds listeners and navigates.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

// The screen shown when a request of the team trial could not reach the server.

interface OfflineErrorPresenter {
    fun attachView(view: OfflineErrorView)
    fun onRetry()
    fun onDismiss()
}

interface OfflineErrorView {
    fun bindListeners()
    /** Repeats the request that failed. */
    fun navigateForward()
    /** Leaves the flow. */
    fun navigateBack()
}
