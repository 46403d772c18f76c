package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Sharing of the account's groups with its team, on the server.
 */
class GroupSharingHelper {

    /** False when no account is logged in or the server could not be reached or refused. */
    suspend fun unshareEverything(): Boolean = withContext(AppState.dispatcher) {
        val api = AppState.apiClientFactory.syncRestInterface ?: return@withContext false
        try {
            api.unshareEverything().isSuccessful
        } catch (e: IOException) {
            false
        }
    }

    /** Brings the account and its groups' sharing state from the server again (after a team change). */
    fun refresh() = SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()
}
