package com.server.auditor.ssh.client.interactors.sync

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/** Starts the first sync after a login or registration. */
class SyncInteractor(private val syncServiceHelper: SyncServiceHelper) {
    fun startSync(isTrial: Boolean) {
        syncServiceHelper.startProfileAndBulkSync()
    }
}
