package com.server.auditor.ssh.client.interactors.relogin

import android.content.Context
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/** Logs in again with the saved login and password; comes with the automatic re-login. */
class SsoLoginInteractor(private val syncServiceHelper: SyncServiceHelper) {
    fun login(context: Context, login: String, password: String) {
        TODO("automatic re-login")
    }
}
