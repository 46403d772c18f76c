package com.server.auditor.ssh.client.synchronization

import android.util.Log
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Starts the app's background exchanges with the server. Each call returns at once; the work runs
 * on the given dispatcher.
 */
class SyncServiceHelper(
    private val apiClientFactory: ApiClientFactory,
    dispatcher: CoroutineDispatcher
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    /** Fetches the account (plan, user id, team) and keeps it in TermiusStorage. */
    fun startProfileAndBulkSync() {
        scope.launch {
            try {
                val api = apiClientFactory.syncRestInterface ?: return@launch
                val response = api.requestBulkAccount()
                val account = response.body()?.account
                if (!response.isSuccessful || account == null) {
                    Log.w(TAG, "bulk account: HTTP ${response.code()}")
                    return@launch
                }
                val storage = TermiusStorage.getInstance()
                storage.setPlanType(account.planType)
                storage.setUserId(account.userId)
                storage.setTeamId(response.body()?.team?.id ?: 0)
            } catch (e: Exception) {
                Log.w(TAG, "bulk account", e)
            }
        }
    }

    /** Sends a survey notification's rating; nothing is sent while logged out. */
    fun sendSurveyFeedback(rate: Int, message: String, type: String) {
        val rest = apiClientFactory.syncRestInterface ?: return
        scope.launch {
            try {
                val response = rest.postSurveyFeedback(SurveyFeedbackPayload(rate, message, type))
                if (!response.isSuccessful) Log.w(TAG, "survey feedback refused: ${response.code()}")
            } catch (e: IOException) {
                Log.w(TAG, "survey feedback not sent", e)
            }
        }
    }

    private companion object {
        const val TAG = "SyncServiceHelper"
    }
}
