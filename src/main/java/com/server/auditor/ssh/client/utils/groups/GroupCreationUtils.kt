/*
 * Runs GroupCreator.create on the calling thread and reports the result through callbacks on that
 * same thread.
 */
package com.server.auditor.ssh.client.utils.groups

import com.server.auditor.ssh.client.database.models.GroupDBModel

object GroupCreationUtils {

    /** A failure reaches onError alone; otherwise the moved hosts are reported, then the creation. */
    @JvmStatic
    fun createGroup(
        creator: GroupCreator,
        group: GroupDBModel,
        onCreated: () -> Unit,
        onHostsMoved: (Array<Long>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val moved = try {
            creator.create(group)
        } catch (e: Exception) {
            onError(e)
            return
        }
        // Runs even when no host was moved, with an empty array; only an Exception thrown by
        // create is routed to onError.
        onHostsMoved(moved)
        onCreated()
    }
}
