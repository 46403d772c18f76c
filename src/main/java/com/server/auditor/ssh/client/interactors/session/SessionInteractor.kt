package com.server.auditor.ssh.client.interactors.session

import com.crystalnix.termius.libtermius.wrappers.SessionManager

/** The open terminal sessions: a new login closes those of the account before. */
class SessionInteractor(private val sessionManager: SessionManager) {
    fun closeAllSessions() {
        sessionManager.closeAllSessions()
    }
}
