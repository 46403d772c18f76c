/*
 * Saves a group, moves the chosen hosts into it and starts a full sync.
 */
package com.server.auditor.ssh.client.utils.groups

import android.content.Context
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/** Creates a group on the device with the given hosts in it; a sync then takes it to the server. */
class GroupCreator(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val hostsToMove: Array<Long>?,
    private val syncServiceHelper: SyncServiceHelper
) {
    /** Returns the ids of the hosts moved into the group. */
    fun create(group: GroupDBModel): Array<Long> {
        val factory = SAFactory.getInstance()
        factory.groupDBRepository.saveGroup(group)
        // A null list counts as empty, and ids with no stored host are dropped: [3, 7] with only
        // host 3 stored returns [3].
        val moved = hostsToMove.orEmpty().filter { id ->
            factory.hostDBAdapter.getItemByLocalId(id)?.also {
                it.groupId = group.idInDatabase
                factory.hostApiAdapter.putItem(it)
            } != null
        }
        // The sync starts after all local writes, so it carries both the new group and the hosts'
        // new group id.
        syncServiceHelper.startFullSync()
        return moved.toTypedArray()
    }
}
