package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData

/** Takes the server's times of the re-encrypted records into the local ones; none are kept yet (see BulkModelFullData). */
class ChangeUpdatedAtRepository {
    @Suppress("UNUSED_PARAMETER")
    suspend fun updateUpdatedAt(bulkModelFullData: BulkModelFullData) = Unit
}
