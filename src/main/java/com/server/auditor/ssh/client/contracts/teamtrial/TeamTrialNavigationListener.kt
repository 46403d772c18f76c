package com.server.auditor.ssh.client.contracts.teamtrial

/** The outcomes of the team trial's requests, for the flow's navigation. */
interface TeamTrialNavigationListener {
    /** The server refused a request. */
    fun showError()

    /** The team is created. */
    fun showMessage()

    /** The server could not be reached: the request can be repeated. */
    fun showRetry()
}
