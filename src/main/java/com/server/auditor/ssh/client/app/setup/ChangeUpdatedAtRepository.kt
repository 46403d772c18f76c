/*
 * Copies the server's update times onto local groups and hosts found by remote id, on the IO
 * dispatcher. Records with no local match are skipped.
 */
package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Takes the server's update times of the records sent with a new password into the local ones, by the server's ids. */
class ChangeUpdatedAtRepository {
    suspend fun updateUpdatedAt(bulkModelFullData: BulkModelFullData) = withContext(Dispatchers.IO) {
        val groups = SAFactory.getInstance().groupDBAdapter
        val hosts = SAFactory.getInstance().hostDBAdapter
        for (record in bulkModelFullData.groups) {
            // Each found row is written back under its own database id, one update per record.
            groups.findByRemoteId(record.id)?.let { it.updatedAt = record.updatedAt; groups.update(it.idInDatabase, it) }
        }
        for (record in bulkModelFullData.hosts) {
            hosts.findByRemoteId(record.id)?.let { it.updatedAt = record.updatedAt; hosts.update(it.idInDatabase, it) }
        }
    }
}
