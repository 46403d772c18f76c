package com.server.auditor.ssh.client.synchronization

import android.os.Bundle
import android.util.Log
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<SyncCallbackResultReceiver>()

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
                storeProfile(response.body()!!)
            } catch (e: Exception) {
                Log.w(TAG, "bulk account", e)
            }
        }
    }

    /** Fetches the account again, for the profile screen. */
    fun getUserProfile() = startProfileAndBulkSync()

    fun addListener(listener: SyncCallbackResultReceiver) {
        listeners.add(listener)
    }

    fun removeListener(listener: SyncCallbackResultReceiver) {
        listeners.remove(listener)
    }

    /** Forgets when the last sync ran, then syncs everything again. */
    fun reloadAllData(termiusUser: Boolean) {
        TermiusStorage.getInstance().remove(LAST_SYNC_TIME)
        startFullSync()
    }

    /**
     * Asks the server for the sync status and the account. While it runs TermiusStorage's syncing
     * flag is set; the server's time is kept as the last sync time. A refused API key ends the
     * session: the listeners hear "action_logout".
     */
    fun startFullSync() {
        val storage = TermiusStorage.getInstance()
        storage.isSyncingLiveData.postValue(true)
        scope.launch {
            try {
                val api = apiClientFactory.syncRestInterface ?: return@launch
                val status = api.getSyncStatus()
                val account = if (status.isSuccessful) api.requestBulkAccount() else null
                if (status.code() == 401 || account?.code() == 401) {
                    notifyListeners(401, "action_logout")
                } else if (account != null && account.isSuccessful && account.body()?.account != null) {
                    storeProfile(account.body()!!)
                    storage.insensitiveKeyValueRepository.edit().putString(LAST_SYNC_TIME, status.body()!!.now).apply()
                    notifyListeners(200, "action_full_sync")
                } else {
                    notifyListeners(-1, "action_full_sync")
                }
            } catch (e: IOException) {
                Log.w(TAG, "full sync", e)
                notifyListeners(-1, "action_full_sync")
            } finally {
                storage.isSyncingLiveData.postValue(false)
            }
        }
    }

    private suspend fun notifyListeners(resultCode: Int, action: String) = withContext(Dispatchers.Main) {
        val data = Bundle().apply { putString("bundle_action", action) }
        listeners.forEach { it.onServiceCallback(resultCode, data) }
    }

    /** Keeps what the profile shows and UserAccountInteractorImpl reads: plan, period, team. */
    private fun storeProfile(response: BulkAccountResponse) {
        val account = response.account ?: return
        val storage = TermiusStorage.getInstance()
        val editor = storage.insensitiveKeyValueRepository.edit()
            .putString("key_account_user_type", account.userType)
            .putString("key_account_now", account.now)
            .putBoolean("key_account_email_confirmed", account.isEmailConfirmed)
            .putString("key_account_username", account.fullName)
            .putBoolean("settings_two_factor_enabled", account.twoFactorAuth)
        val period = account.currentPeriod
        if (period != null) {
            editor.putString("key_user_account_period_from", period.from).putString("key_user_account_period_until", period.until)
        } else {
            editor.remove("key_user_account_period_from").remove("key_user_account_period_until")
        }
        val team = response.team
        val keyValueStorage = storage.keyValueStorage
        if (team != null) {
            keyValueStorage.put("7465616D5F696E666F5F6E616D65", team.name.toByteArray())
            keyValueStorage.put("7465616D5F696E666F5F6F776E6572", team.owner.toByteArray())
            editor.putBoolean("key_is_team_owner", team.isOwner)
        } else {
            keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
            keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
            editor.remove("key_is_team_owner")
        }
        editor.apply()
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
        const val LAST_SYNC_TIME = "last_sync_time"
    }
}
