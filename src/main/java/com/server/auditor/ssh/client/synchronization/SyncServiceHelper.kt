package com.server.auditor.ssh.client.synchronization

import android.util.Log
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Syncs the account with the server in the background. The profile and bulk sync fetches the
 * account (plan, user id, team) and keeps it in TermiusStorage.
 */
class SyncServiceHelper {

    private val scope = CoroutineScope(SupervisorJob() + AppState.dispatcher)

    fun startProfileAndBulkSync() {
        scope.launch {
            try {
                val api = AppState.apiClientFactory.syncRestInterface ?: return@launch
                val response = api.requestBulkAccount()
                val account = response.body()?.account
                if (!response.isSuccessful || account == null) {
                    Log.w("SyncServiceHelper", "bulk account: HTTP ${response.code()}")
                    return@launch
                }
                val storage = TermiusStorage.getInstance()
                storage.setPlanType(account.planType)
                storage.setUserId(account.userId)
                storage.setTeamId(response.body()?.team?.id ?: 0)
            } catch (e: Exception) {
                Log.w("SyncServiceHelper", "bulk account", e)
            }
        }
    }
}
