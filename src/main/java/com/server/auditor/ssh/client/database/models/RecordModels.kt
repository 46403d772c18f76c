/*
 * Declares the records that the app keeps locally and syncs. Each one extends SyncableModel, which
 * carries the local row id, the server id, a sync status and the server's update time, and adds
 * its own fields. GroupSharingHelper links hosts to groups and jump hosts by local id. The two
 * join records each tie one config to one identity.
 */
package com.server.auditor.ssh.client.database.models

import com.server.auditor.ssh.client.storage.SyncableItem
import java.io.Serializable

/** A synced record: its local id, the server's id (null until pushed), its sync status and the server's update time. */
abstract class SyncableModel : SyncableItem, Serializable {
    /**
     * 0 until the row has been stored; GroupSharingHelper reads rows back by this id.
     */
    override var idInDatabase: Long = 0
    var remoteId: Long? = null
    /**
     * Starts at STATUS_SYNCED; the other two constants mark a record to push and a deleted record.
     */
    var status: Int = STATUS_SYNCED
    var updatedAt: String? = null

    companion object {
        const val STATUS_SYNCED = 0
        const val STATUS_TO_PUSH = 1
        const val STATUS_DELETED = 2
    }
}

class GroupDBModel(val title: String) : SyncableModel() {
    var parentGroupId: Long? = null
    var isShared: Boolean = false
    /**
     * GroupSharingHelper raises this by one on the passed group object for each jump host it moves
     * into the group.
     */
    var countAllNestedHosts: Int = 0
    /** The group's decrypted content (JSON) when it came from the server's full data. */
    var content: String? = null
}

enum class OsModelType { NONE, LINUX, MACOS, WINDOWS }

class HostDBModel(val title: String?, val address: String?) : SyncableModel() {
    /**
     * GroupSharingHelper sets this from a group's idInDatabase when it moves a host into that
     * group.
     */
    var groupId: Long? = null
    var sshConfigId: Long? = null
    var telnetConfigId: Long? = null
    var localConfigId: Long? = null
    /** The jump hosts that the connection goes through, in order. */
    var chainHostIds: List<Long> = emptyList()
    var osModelType: OsModelType = OsModelType.NONE
    var useCounter: Int = 0
    var isShared: Boolean = false
    // not kept in this database: connection history and terminal settings live elsewhere
    val recentConnectionDate: String? = null
    val interactionDate: String? = null
    val backspaceType: Boolean? = null
}

class IdentityDBModel(
    val title: String?, val username: String?, val password: String?, val sshKeyId: Long?, val isVisible: Boolean
) : SyncableModel()

class SnippetDBModel(val title: String?, val expression: String?) : SyncableModel()

class ProxyDBModel(val type: String, val host: String?, val port: Int, val identityId: Long?) : SyncableModel()

/**
 * A join record in which both ids are required and neither may be null.
 */
class SshConfigIdentityDBModel(val sshConfigId: Long, val identityId: Long) : SyncableModel()

class TelnetConfigIdentityDBModel(val telnetConfigId: Long, val identityId: Long) : SyncableModel()
