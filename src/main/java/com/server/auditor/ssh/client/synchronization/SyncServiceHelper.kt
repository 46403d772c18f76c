package com.server.auditor.ssh.client.synchronization

import android.os.Bundle
import android.util.Log
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.repositories.schemaversion.EncryptionSchemaVersionRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the app's background exchanges with the server. Each call returns at once; the work runs
 * on the given dispatcher.
 */
class SyncServiceHelper(
    private val apiClientFactory: ApiClientFactory,
    dispatcher: CoroutineDispatcher
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    private val listeners = CopyOnWriteArrayList<SyncCallbackResultReceiver>()

    /** Fetches the account (plan, user id, team) and keeps it in TermiusStorage. */
    fun startProfileAndBulkSync() {
        scope.launch { fullSync() }
    }

    /**
     * The full sync: fetches the account and keeps its plan, user id, team and encryption schema.
     * Answers the HTTP status, or NOT_LOGGED_IN / NETWORK_ERROR.
     */
    suspend fun fullSync(): Int {
        val api = apiClientFactory.syncRestInterface ?: return NOT_LOGGED_IN
        return try {
            val response = api.requestBulkAccount()
            val account = response.body()?.account
            if (!response.isSuccessful || account == null) {
                Log.w(TAG, "bulk account: HTTP ${response.code()}")
                return if (response.isSuccessful) NETWORK_ERROR else response.code()
            }
            val storage = TermiusStorage.getInstance()
            storage.setPlanType(account.planType)
            storage.setUserId(account.userId)
            storage.setTeamId(response.body()?.team?.id ?: 0)
            storage.insensitiveKeyValueRepository.edit()
                .putString(EncryptionSchemaVersionRepository.KEY, account.encryption?.encryptionSchema)
                .putBoolean("key_is_team_owner", response.body()?.team?.isOwner == true).apply()
            response.code()
        } catch (e: Exception) {
            Log.w(TAG, "bulk account", e)
            NETWORK_ERROR
        }
    }

    fun addListener(listener: SyncCallbackResultReceiver) {
        listeners.add(listener)
    }

    fun removeListener(listener: SyncCallbackResultReceiver) {
        listeners.remove(listener)
    }

    /**
     * Fetches the history that the server keeps under the old encryption and keeps it on the device;
     * the listeners hear the status with the request code under [requestCodeKey] (-1: failed, -100: timed out).
     */
    fun startLoadHistoryBeforeNewCrypto(requestCodeKey: String, requestCode: Int) {
        scope.launch {
            val code = try {
                val api = apiClientFactory.syncRestInterface ?: return@launch
                val response = api.getHistory()
                response.body()?.takeIf { response.isSuccessful }?.let {
                    TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
                        .putString(HISTORY_KEY, AppState.gson.toJson(it)).apply()
                }
                response.code()
            } catch (e: SocketTimeoutException) {
                -100
            } catch (e: IOException) {
                -1
            }
            val data = Bundle().apply {
                putString("bundle_action", "action_retrieve_all_history")
                putInt(requestCodeKey, requestCode)
            }
            listeners.forEach { it.onServiceCallback(code, data) }
        }
    }

    /** Sends the history kept on the device to the server, which keeps it under the account's current encryption. */
    fun startHistorySend() {
        val api = apiClientFactory.syncRestInterface ?: return
        val json = TermiusStorage.getInstance().sensitiveKeyValueRepository.getString(HISTORY_KEY, null) ?: return
        scope.launch {
            try {
                val response = api.postHistory(AppState.gson.fromJson(json, List::class.java).filterNotNull())
                if (!response.isSuccessful) Log.w(TAG, "history refused: ${response.code()}")
            } catch (e: IOException) {
                Log.w(TAG, "history not sent", e)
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

    companion object {
        private const val TAG = "SyncServiceHelper"
        private const val HISTORY_KEY = "history_before_new_crypto"
        const val NOT_LOGGED_IN = 0
        const val NETWORK_ERROR = -1
    }
}
