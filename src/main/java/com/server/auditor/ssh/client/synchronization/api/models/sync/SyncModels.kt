/*
 * Request and response bodies for the sync, group, host and invite endpoints, with the property
 * names as JSON keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sync

// The records as the server's sync endpoints carry them; ids are the server's.

data class SyncData(val groups: List<GroupPayload>, val hosts: List<HostPayload>)

data class GroupPayload(val id: Long?, val title: String, val parentGroupId: Long?, val shared: Boolean)

data class HostPayload(
    val id: Long?, val title: String?, val address: String?, val groupId: Long?, val shared: Boolean,
    val port: Int?, val chainHostIds: List<Long>?
)

/**
 * The body that postInvite sends.
 */
data class InvitePayload(val email: String, val role: String)
