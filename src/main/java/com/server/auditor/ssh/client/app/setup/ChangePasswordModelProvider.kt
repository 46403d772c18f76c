/*
 * Collects the local records for a password change, one list per kind. Hosts and groups skip
 * deleted rows and are rebuilt as sync payloads whose group links are remote ids.
 */
package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.models.sync.GroupPayload
import com.server.auditor.ssh.client.synchronization.api.models.sync.HostPayload

/**
 * The records that the app keeps, sent with a new password: groups and hosts as the sync sends them
 * (by the server's ids), SSH keys and port-forwarding rules as they are stored. The other kinds are
 * not kept on the device, so they are empty.
 */
class ChangePasswordModelProvider {
    /**
     * The getter asks SAFactory for its instance on every access instead of holding one.
     */
    private val factory get() = SAFactory.getInstance()

    /**
     * Maps a local group id to that group's remote id; a null id or a missing row gives null. For
     * example, local id 7 whose row has remote id 120 gives 120.
     */
    private fun remoteGroupId(localId: Long?) = localId?.let { factory.groupDBAdapter.getItemByLocalId(it)?.remoteId }

    fun getSshKeyModels(): List<Any> = factory.sshKeyDBAdapter.allItems
    fun getIdentityModels(): List<Any> = emptyList()
    fun getSshConfigModels(): List<Any> = emptyList()
    fun getTelnetConfigModels(): List<Any> = emptyList()
    /**
     * Deleted hosts are dropped by status, and the last two payload fields are always null.
     */
    fun getHostModels(): List<Any> = factory.hostDBAdapter.allItems.filter { it.status != SyncableModel.STATUS_DELETED }
        .map { HostPayload(it.remoteId, it.title, it.address, remoteGroupId(it.groupId), it.isShared, null, null) }
    fun getGroupModels(): List<Any> = factory.groupDBAdapter.getItemListWhichNotDeleted()
        .map { GroupPayload(it.remoteId, it.title, remoteGroupId(it.parentGroupId), it.isShared) }
    fun getSnippetModels(): List<Any> = emptyList()
    fun getPortForwardingModels(): List<Any> = factory.ruleDBAdapter.allItems
    fun getKnownHostModels(): List<Any> = emptyList()
    fun getProxyModels(): List<Any> = emptyList()
}
