/*
 * Runs the app's exchanges with the server on one long-lived scope built on the injected
 * dispatcher. Results come back either through TermiusStorage (bulkAccountResult,
 * isSyncingLiveData, stored keys) or through registered listeners, called on the main thread with
 * a code and a bundle_action string. bulkAccountSync is the account fetch and storeProfile its
 * storing step; both startProfileAndBulkSync and startFullSync store through storeProfile.
 * fullSync pushes local groups and hosts under syncLock, then pulls the server's copy into the
 * database.
 */
package com.server.auditor.ssh.client.synchronization

import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.encryption.EncryptionApiHelper
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.repositories.schemaversion.EncryptionSchemaVersionRepository
import com.server.auditor.ssh.client.synchronization.api.models.sync.GroupPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.HostPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncData
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Starts the app's background exchanges with the server. Each call returns at once; the work runs
 * on the given dispatcher.
 */
class SyncServiceHelper(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * SupervisorJob keeps one failed task from cancelling the scope or its other tasks; nothing
     * here cancels the scope, so launched work runs on after the caller is gone.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Makes fullSync calls run one at a time, so a second caller waits until the first push and
     * pull have finished.
     */
    private val syncLock = Mutex()
    /**
     * A set ignores a listener added twice, and copy-on-write iteration lets a callback add or
     * remove listeners while they are being walked.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<SyncCallbackResultReceiver>()

    /**
     * Fetches the account (plan, user id, team) and keeps it in TermiusStorage; its bulkAccountResult
     * tells how the fetch stands (processing, failed, offline, success).
     */
    fun startProfileAndBulkSync() {
        val result = TermiusStorage.getInstance().bulkAccountResult
        // set at once where it can be, so that no observer of this fetch sees an earlier one's result
        if (Looper.myLooper() == Looper.getMainLooper()) result.value = "processing" else result.postValue("processing")
        // Example: a 200 answer posts "success", NETWORK_ERROR (-1) posts "offline", and 401 or
        // NOT_LOGGED_IN (0) both post "failed".
        scope.launch {
            result.postValue(
                when (bulkAccountSync()) {
                    in 200..299 -> "success"
                    NETWORK_ERROR -> "offline"
                    else -> "failed"
                }
            )
        }
    }

    /**
     * Fetches the account and keeps its plan, user id, team, profile and encryption schema.
     * Answers the HTTP status, or NOT_LOGGED_IN / NETWORK_ERROR.
     */
    suspend fun bulkAccountSync(): Int {
        // No client means no logged-in account, so the answer comes without any request.
        val api = apiClientFactory.syncRestInterface ?: return NOT_LOGGED_IN
        return try {
            val response = api.requestBulkAccount()
            val account = response.body()?.account
            // A 2xx answer without an account is reported as NETWORK_ERROR rather than as its
            // status; a refusal returns its own status, for example 403.
            if (!response.isSuccessful || account == null) {
                Log.w(TAG, "bulk account: HTTP ${response.code()}")
                return if (response.isSuccessful) NETWORK_ERROR else response.code()
            }
            // The profile is stored before the status is returned, so the storing has run by the
            // time a caller sees a 2xx.
            storeProfile(response.body()!!)
            response.code()
        } catch (e: Exception) {
            // Any exception, including one thrown while storing the profile, becomes
            // NETWORK_ERROR.
            Log.w(TAG, "bulk account", e)
            NETWORK_ERROR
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
    fun reloadAllData(@Suppress("UNUSED_PARAMETER") isAppUser: Boolean) {
        TermiusStorage.getInstance().remove(LAST_SYNC_TIME)
        startFullSync()
    }

    /**
     * Asks the server for the sync status and the account, and syncs the groups and hosts. While it runs TermiusStorage's syncing
     * flag is set; the server's time is kept as the last sync time. A refused API key ends the
     * session: the listeners hear "action_logout".
     */
    fun startFullSync() {
        val storage = TermiusStorage.getInstance()
        // Set before the coroutine starts and cleared in its finally block on every path, the
        // logged-out early return included.
        storage.isSyncingLiveData.postValue(true)
        scope.launch {
            try {
                val api = apiClientFactory.syncRestInterface ?: return@launch
                // the groups and hosts first: they don't wait on the account's answers
                val synced = fullSync()
                val status = api.getSyncStatus()
                // The account is requested only after the status call succeeded; a failed status
                // leaves account null and ends in the -1 branch unless it was 401.
                val account = if (status.isSuccessful) api.requestBulkAccount() else null
                // A 401 from either call ends the session, and the logout notice goes out with
                // code 401.
                if (status.code() == 401 || account?.code() == 401) {
                    notifyListeners(401, "action_logout")
                } else if (account != null && account.isSuccessful && account.body()?.account != null && synced) {
                    // Storing happens only when the push and pull succeeded as well, so a failed
                    // fullSync leaves the stored profile and last sync time as they were.
                    storeProfile(account.body()!!)
                    storage.insensitiveKeyValueRepository.edit().putString(LAST_SYNC_TIME, status.body()!!.now).apply()
                    notifyListeners(200, "action_full_sync")
                } else {
                    // -1 covers a failed push or pull, a refused status other than 401, and a
                    // refused account request.
                    notifyListeners(-1, "action_full_sync")
                }
            } catch (e: IOException) {
                // Only IOException becomes a -1 notice here.
                Log.w(TAG, "full sync", e)
                notifyListeners(-1, "action_full_sync")
            } finally {
                storage.isSyncingLiveData.postValue(false)
            }
        }
    }

    /**
     * Listeners are always called on the main thread, and the action sits under bundle_action, so
     * one callback can tell a full sync from a logout or a history load.
     */
    private suspend fun notifyListeners(resultCode: Int, action: String) = withContext(Dispatchers.Main) {
        val data = Bundle().apply { putString("bundle_action", action) }
        listeners.forEach { it.onServiceCallback(resultCode, data) }
    }

    /** Keeps the account: plan, user id, team, encryption schema, and what the profile and UserAccountInteractorImpl read. */
    private fun storeProfile(response: BulkAccountResponse) {
        val account = response.account ?: return
        val storage = TermiusStorage.getInstance()
        storage.setPlanType(account.planType)
        storage.setUserId(account.userId)
        storage.setTeamId(response.team?.id ?: 0)
        val editor = storage.insensitiveKeyValueRepository.edit()
            .putString(EncryptionSchemaVersionRepository.KEY, account.encryption?.encryptionSchema)
            .putString("key_account_user_type", account.userType)
            .putString("key_account_now", account.now)
            .putBoolean("key_account_email_confirmed", account.isEmailConfirmed)
            .putString("key_account_username", account.fullName)
            .putBoolean("settings_two_factor_enabled", account.twoFactorAuth)
        // What the server says has ended (trial, team subscription): the start's expired screen.
        val expiredScreenType: String? = account.expiredScreenType
        // Removing the key when the server sends no type keeps a type stored by an earlier sync
        // from lasting past the account state that set it.
        if (expiredScreenType != null) editor.putString("expired_screen_type", expiredScreenType) else editor.remove("expired_screen_type")
        val period = account.currentPeriod
        // Both ends of the period are written or removed together, so this code never leaves one
        // stored without the other.
        if (period != null) {
            editor.putString("key_user_account_period_from", period.from).putString("key_user_account_period_until", period.until)
        } else {
            editor.remove("key_user_account_period_from").remove("key_user_account_period_until")
        }
        val team = response.team
        val keyValueStorage = storage.keyValueStorage
        // The team's name and owner go into keyValueStorage as bytes under fixed keys; without a
        // team those keys, the stored key and the owner flag are removed, so no earlier team's
        // data remains.
        if (team != null) {
            keyValueStorage.put("7465616D5F696E666F5F6E616D65", team.name.toByteArray())
            keyValueStorage.put("7465616D5F696E666F5F6F776E6572", team.owner.toByteArray())
            editor.putBoolean("key_is_team_owner", team.isOwner)
            // the team's key is its owner's in the members' key exchange
            val helper = EncryptionApiHelper().apply { apiKey = storage.apiKey }
            helper.requestTeamMemberPublicKeys().objects.firstOrNull { it.email == team.owner }?.let {
                // Only the member whose email equals the team's owner is used, with its key
                // decoded from Base64 without line wraps; when no such member is listed, the key
                // stored earlier is left as it is.
                keyValueStorage.put("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579", Base64.decode(it.publicKey, Base64.NO_WRAP))
            }
        } else {
            keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
            keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
            keyValueStorage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
            editor.remove("key_is_team_owner")
        }
        editor.apply()
    }

    /**
     * Fetches the history that the server keeps under the old encryption and keeps it on the device;
     * the listeners hear the status with the request code under [requestCodeKey] (-1: failed, -100: timed out).
     */
    fun startLoadHistoryBeforeNewCrypto(requestCodeKey: String, requestCode: Int) {
        scope.launch {
            // SocketTimeoutException is caught before IOException because it is a subclass; in the
            // other order a timeout would report -1 instead of -100.
            val code = try {
                // When logged out, no listener hears anything, because the coroutine returns
                // before the callback.
                val api = apiClientFactory.syncRestInterface ?: return@launch
                val response = api.getHistory()
                // Only a successful answer with a body is kept, replacing the history stored
                // before; a refusal stores nothing but still reports its status, for example 500.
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
            withContext(Dispatchers.Main) { listeners.forEach { it.onServiceCallback(code, data) } }
        }
    }

    /** Sends the history kept on the device to the server, which keeps it under the account's current encryption. */
    fun startHistorySend() {
        // Both checks run on the calling thread before anything is launched; with no client or no
        // stored history it returns without a request or a log.
        val api = apiClientFactory.syncRestInterface ?: return
        val json = TermiusStorage.getInstance().sensitiveKeyValueRepository.getString(HISTORY_KEY, null) ?: return
        scope.launch {
            try {
                // The stored JSON is read back as an untyped list with its nulls dropped and sent
                // as it was kept.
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

    /** False when logged out or when the server could not be reached or refused a change. */
    suspend fun fullSync(): Boolean = syncLock.withLock { pushAndPull() }

    private suspend fun pushAndPull(): Boolean = withContext(dispatcher) {
        // When logged out the answer is false, with nothing pushed or pulled.
        val api = apiClientFactory.syncRestInterface ?: return@withContext false
        val groups = SAFactory.getInstance().groupDBAdapter
        val hosts = SAFactory.getInstance().hostDBAdapter
        try {
            // Groups are pushed before hosts, so a host in a newly pushed group finds that group's
            // server id below.
            for (group in groups.getItemsToPush()) {
                val parentId = group.parentGroupId?.let { groups.getItemByLocalId(it)?.remoteId }
                // A response without a body stops the whole sync with false; groups handled before
                // it stay marked synced.
                val saved = api.postGroup(GroupPayload(group.remoteId, group.title, parentId, group.isShared)).body()
                    ?: return@withContext false
                // The server's id is adopted locally; findByRemoteId in storeSyncData later
                // matches the row by it.
                group.remoteId = saved.id
                group.status = SyncableModel.STATUS_SYNCED
                groups.update(group.idInDatabase, group)
            }
            for (host in hosts.getItemsToPush()) {
                val remoteId = host.remoteId ?: continue
                val groupId = host.groupId?.let { groups.getItemByLocalId(it)?.remoteId }
                val payload = HostPayload(remoteId, host.title, host.address, groupId, host.isShared, null, null)
                // A refused host update ends the sync with false; hosts after it keep their
                // unsynced status for the next run.
                if (!api.putHost(remoteId, payload).isSuccessful) return@withContext false
                host.status = SyncableModel.STATUS_SYNCED
                hosts.update(host.idInDatabase, host)
            }
            // The pull comes only after every push of this run succeeded.
            val data = api.getSyncData().body() ?: return@withContext false
            // a local change made meanwhile is either seen as unsent here or written after it
            hosts.runInTransaction { storeSyncData(data) }
            true
        } catch (e: IOException) {
            Log.w(TAG, "full sync", e)
            false
        }
    }

    /** Server ids become local ids through each record's remote_id. */
    private fun storeSyncData(data: SyncData) {
        val factory = SAFactory.getInstance()
        val groups = factory.groupDBAdapter
        val hosts = factory.hostDBAdapter
        // First pass: every server group gets a local id, either found by its server id or newly
        // created, while the row keeps its old local parent for now. Example: server groups 7 and
        // 9, where only 9 is known locally as row 3, give 7 mapped to the new row's id and 9
        // mapped to 3.
        val groupIds = data.groups.associate { payload ->
            val group = groups.findByRemoteId(payload.id!!) ?: GroupDBModel(payload.title)
            val stored = GroupDBModel(payload.title).apply {
                remoteId = payload.id
                isShared = payload.shared
                parentGroupId = group.parentGroupId
            }
            // A fresh model has no server id, so null here means the group was not found and is
            // added, and add's result becomes its local id.
            payload.id to if (group.remoteId == null) groups.add(stored) else group.idInDatabase.also { groups.update(it, stored) }
        }
        // Second pass: parents are linked only after all groups have local ids, so a child listed
        // before its parent still resolves; a parent id missing from the data leaves the group
        // without a parent.
        for (payload in data.groups) {
            val group = groups.getItemByLocalId(groupIds.getValue(payload.id!!))
            group.parentGroupId = payload.parentGroupId?.let { groupIds[it] }
            groups.update(group.idInDatabase, group)
        }
        val hostIds = data.hosts.associate { payload ->
            val known = hosts.findByRemoteId(payload.id!!)
            // a change made here since the push is sent by the next sync, not overwritten
            if (known != null && known.status != SyncableModel.STATUS_SYNCED) return@associate payload.id to known.idInDatabase
            // The row is rebuilt from the payload, carrying over from the known row only its ssh
            // config id and use counter.
            val host = HostDBModel(payload.title, payload.address).apply {
                remoteId = payload.id
                groupId = payload.groupId?.let { groupIds[it] }
                isShared = payload.shared
                sshConfigId = known?.sshConfigId
                useCounter = known?.useCounter ?: 0
            }
            // A port updates the host's existing ssh config, or creates one and links it; without
            // a port the config is left untouched.
            payload.port?.let { port ->
                val config = SshRemoteConfigDBModel(port, null, null, null, null, null)
                host.sshConfigId?.let { factory.sshConfigDBAdapter.update(it, config) }
                    ?: run { host.sshConfigId = factory.sshConfigDBAdapter.add(config) }
            }
            payload.id to if (known == null) hosts.add(host) else known.idInDatabase.also { hosts.update(it, host) }
        }
        // Chains are linked in a second pass once every host has a local id, and chain entries
        // naming hosts absent from this data are dropped. Example: a chain [4, 8] where only 4 was
        // in the data keeps just host 4's local id.
        for (payload in data.hosts) {
            val host = hosts.getItemByLocalId(hostIds.getValue(payload.id!!))
            if (host.status != SyncableModel.STATUS_SYNCED) continue
            host.chainHostIds = payload.chainHostIds.orEmpty().mapNotNull { hostIds[it] }
            hosts.update(host.idInDatabase, host)
        }
    }

    companion object {
        private const val TAG = "SyncServiceHelper"
        const val LAST_SYNC_TIME = "last_sync_time"
        private const val HISTORY_KEY = "history_before_new_crypto"
        /**
         * Both codes lie outside the HTTP status range, so callers of bulkAccountSync can tell
         * them from any real status.
         */
        const val NOT_LOGGED_IN = 0
        const val NETWORK_ERROR = -1
    }
}
