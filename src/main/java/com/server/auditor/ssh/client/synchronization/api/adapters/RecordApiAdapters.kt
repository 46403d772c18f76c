/*
 * Saves local group and host edits straight to the database with status STATUS_TO_PUSH, and sends
 * nothing itself. Each adapter sets that status on the caller's own model before writing, so the
 * stored row already carries it.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel

// Local changes go through these: they are written to the database and marked for the next sync
// (SyncServiceHelper.startFullSync), which sends them to the server.

class GroupApiAdapter(private val groupDBAdapter: GroupDBAdapter) {
    /** The new group's local id. */
    fun postItem(group: GroupDBModel): Long {
        group.status = SyncableModel.STATUS_TO_PUSH
        return groupDBAdapter.add(group)
    }
}

class HostApiAdapter(private val hostsDBAdapter: HostsDBAdapter) {
    fun putItem(host: HostDBModel) {
        host.status = SyncableModel.STATUS_TO_PUSH
        // The row is found by idInDatabase, so the model must already hold its local id.
        hostsDBAdapter.update(host.idInDatabase, host)
    }
}
