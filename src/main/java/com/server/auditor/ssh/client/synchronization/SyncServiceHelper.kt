package com.server.auditor.ssh.client.synchronization

import android.util.Log
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.api.models.sync.GroupPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.HostPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncData
import com.server.auditor.ssh.client.synchronization.api.models.user.SurveyFeedbackPayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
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
    private val dispatcher: CoroutineDispatcher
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

    /** Sends the groups and hosts changed here, then takes the server's into the local tables. */
    fun startFullSync() {
        scope.launch { fullSync() }
    }

    /** False when logged out or when the server could not be reached or refused a change. */
    suspend fun fullSync(): Boolean = withContext(dispatcher) {
        val api = apiClientFactory.syncRestInterface ?: return@withContext false
        val groups = SAFactory.getInstance().groupDBAdapter
        val hosts = SAFactory.getInstance().hostDBAdapter
        try {
            for (group in groups.getItemsToPush()) {
                val parentId = group.parentGroupId?.let { groups.getItemByLocalId(it)?.remoteId }
                val saved = api.postGroup(GroupPayload(group.remoteId, group.title, parentId, group.isShared)).body()
                    ?: return@withContext false
                group.remoteId = saved.id
                group.status = SyncableModel.STATUS_SYNCED
                groups.update(group.idInDatabase, group)
            }
            for (host in hosts.getItemsToPush()) {
                val remoteId = host.remoteId ?: continue
                val groupId = host.groupId?.let { groups.getItemByLocalId(it)?.remoteId }
                val payload = HostPayload(remoteId, host.title, host.address, groupId, host.isShared, null, null)
                if (!api.putHost(remoteId, payload).isSuccessful) return@withContext false
                host.status = SyncableModel.STATUS_SYNCED
                hosts.update(host.idInDatabase, host)
            }
            val data = api.getSyncData().body() ?: return@withContext false
            storeSyncData(data)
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
        val groupIds = data.groups.associate { payload ->
            val group = groups.findByRemoteId(payload.id!!) ?: GroupDBModel(payload.title)
            val stored = GroupDBModel(payload.title).apply {
                remoteId = payload.id
                isShared = payload.shared
                parentGroupId = group.parentGroupId
            }
            payload.id to if (group.remoteId == null) groups.add(stored) else group.idInDatabase.also { groups.update(it, stored) }
        }
        for (payload in data.groups) {
            val group = groups.getItemByLocalId(groupIds.getValue(payload.id!!))
            group.parentGroupId = payload.parentGroupId?.let { groupIds[it] }
            groups.update(group.idInDatabase, group)
        }
        val hostIds = data.hosts.associate { payload ->
            val known = hosts.findByRemoteId(payload.id!!)
            val host = HostDBModel(payload.title, payload.address).apply {
                remoteId = payload.id
                groupId = payload.groupId?.let { groupIds[it] }
                isShared = payload.shared
                sshConfigId = known?.sshConfigId
                useCounter = known?.useCounter ?: 0
            }
            payload.port?.let { port ->
                val config = SshRemoteConfigDBModel(port, null, null, null, null, null)
                host.sshConfigId?.let { factory.sshConfigDBAdapter.update(it, config) }
                    ?: run { host.sshConfigId = factory.sshConfigDBAdapter.add(config) }
            }
            payload.id to if (known == null) hosts.add(host) else known.idInDatabase.also { hosts.update(it, host) }
        }
        for (payload in data.hosts) {
            val host = hosts.getItemByLocalId(hostIds.getValue(payload.id!!))
            host.chainHostIds = payload.chainHostIds.orEmpty().mapNotNull { hostIds[it] }
            hosts.update(host.idInDatabase, host)
        }
    }

    private companion object {
        const val TAG = "SyncServiceHelper"
    }
}
