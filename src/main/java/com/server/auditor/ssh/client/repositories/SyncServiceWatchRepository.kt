/*
 * Wraps bulkAccountSync, which fetches and stores the account, into a SyncResult. The helper's two
 * special codes are checked before the HTTP range, any 2xx status counts as success, and every
 * other status is kept in FullSyncFailed.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Runs a full sync through the sync helper and waits for its outcome. */
class SyncServiceWatchRepository(private val syncServiceHelper: SyncServiceHelper) {

    sealed class SyncResult {
        object FullSyncSucceeded : SyncResult()
        /** Nothing to sync with: no account is logged in. */
        object FullSyncNotNeeded : SyncResult()
        /** The server refused the sync with this status. */
        class FullSyncFailed(val code: Int) : SyncResult()
        /** The server could not be reached. */
        object FullSyncError : SyncResult()
        object FullSyncCancelled : SyncResult()
    }

    suspend fun performFullSync(): SyncResult = try {
        // Example: 204 gives FullSyncSucceeded, 401 gives FullSyncFailed(401) and NETWORK_ERROR
        // gives FullSyncError.
        when (val code = syncServiceHelper.bulkAccountSync()) {
            SyncServiceHelper.NOT_LOGGED_IN -> SyncResult.FullSyncNotNeeded
            SyncServiceHelper.NETWORK_ERROR -> SyncResult.FullSyncError
            in 200..299 -> SyncResult.FullSyncSucceeded
            else -> SyncResult.FullSyncFailed(code)
        }
    } catch (e: CancellationException) {
        // the caller's own cancellation goes on; a sync cancelled under it is a result
        currentCoroutineContext().ensureActive()
        SyncResult.FullSyncCancelled
    }
}
