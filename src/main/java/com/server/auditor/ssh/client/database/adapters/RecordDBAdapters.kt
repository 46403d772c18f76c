/*
 * Maps the DbHelper tables to their models: each adapter turns a cursor row into a model and a
 * model into ContentValues for DbAdapterAbstract's insert, update and query. Small Cursor helpers
 * read columns by name and turn SQL NULL into Kotlin null. withIds copies the _id, plus the sync
 * columns where a table has them, into each model the adapter builds. Groups and hosts add queries
 * that skip deleted rows or select rows waiting to be pushed; the link adapters look up a config's
 * identity link.
 */
package com.server.auditor.ssh.client.database.adapters

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.OsModelType
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel

// Adapters of the tables of synced records (DbHelper has their schema). The kinds of records that
// the database has no table for have empty adapters.

private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))
/**
 * getLong has no null result, so isNull is checked first; a NULL column gives null rather than a
 * number.
 */
private fun Cursor.long(column: String): Long? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
/**
 * Reads through long and then narrows, so NULL stays null and a stored value is cut down to Int.
 */
private fun Cursor.int(column: String): Int? = long(column)?.toInt()

/**
 * _id exists in every table, so it is required. remote_id, status and updated_at exist only in
 * groups and hosts; in other tables getColumnIndex gives -1, and the model keeps its own values
 * for them.
 */
private fun <T : SyncableModel> T.withIds(cursor: Cursor): T = apply {
    idInDatabase = cursor.long("_id")!!
    if (cursor.getColumnIndex("remote_id") >= 0) remoteId = cursor.long("remote_id")
    if (cursor.getColumnIndex("status") >= 0) status = cursor.int("status")!!
    if (cursor.getColumnIndex("updated_at") >= 0) updatedAt = cursor.str("updated_at")
}

class GroupDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<GroupDBModel>(dbHelper, "groups") {
    /**
     * Returns the direct children of one group, without rows marked deleted; rows whose parent is
     * NULL never match "= ?", so top-level groups are not returned.
     */
    fun getItemsListByGroupId(parentGroupId: Long): List<GroupDBModel> =
        query("parent_group_id = ? AND status != ?", parentGroupId.toString(), SyncableModel.STATUS_DELETED.toString())

    fun getItemListWhichNotDeleted(): List<GroupDBModel> = query("status != ?", SyncableModel.STATUS_DELETED.toString())

    /**
     * Deleted rows are included; if several rows share a remote id, the one with the lowest _id is
     * returned.
     */
    fun findByRemoteId(remoteId: Long): GroupDBModel? = query("remote_id = ?", remoteId.toString()).firstOrNull()

    fun getItemsToPush(): List<GroupDBModel> = query("status = ?", SyncableModel.STATUS_TO_PUSH.toString())

    /**
     * title is NOT NULL in the schema, so the !! holds; shared reads as true only for the value 1.
     */
    override fun createItemFromCursor(cursor: Cursor) = GroupDBModel(cursor.str("title")!!).withIds(cursor).apply {
        parentGroupId = cursor.long("parent_group_id")
        isShared = cursor.int("shared") == 1
    }

    /**
     * _id is left out, so an insert gets a new id and an update keeps the row's id. SQLite stores
     * the Boolean shared as 1 or 0.
     */
    override fun toContentValues(item: GroupDBModel) = ContentValues().apply {
        put("remote_id", item.remoteId)
        put("title", item.title)
        put("parent_group_id", item.parentGroupId)
        put("shared", item.isShared)
        put("status", item.status)
        put("updated_at", item.updatedAt)
    }
}

class HostsDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<HostDBModel>(dbHelper, "hosts") {
    /**
     * Same filter as for groups: hosts in that group not marked deleted; a NULL group_id never
     * matches.
     */
    fun getItemsListByGroupId(groupId: Long): List<HostDBModel> =
        query("group_id = ? AND status != ?", groupId.toString(), SyncableModel.STATUS_DELETED.toString())

    /**
     * Counts by loading the full matching list, so it builds every model just to get the size.
     */
    fun getItemsCountWhichNotDeleted(groupId: Long): Int = getItemsListByGroupId(groupId).size

    fun findByRemoteId(remoteId: Long): HostDBModel? = query("remote_id = ?", remoteId.toString()).firstOrNull()

    fun getItemsToPush(): List<HostDBModel> = query("status = ?", SyncableModel.STATUS_TO_PUSH.toString())

    override fun createItemFromCursor(cursor: Cursor) =
        HostDBModel(cursor.str("title"), cursor.str("address")).withIds(cursor).apply {
            groupId = cursor.long("group_id")
            sshConfigId = cursor.long("ssh_config_id")
            telnetConfigId = cursor.long("telnet_config_id")
            localConfigId = cursor.long("local_config_id")
            // Splits on spaces, drops empty pieces and parses the rest as Longs: a NULL column
            // gives an empty list, and "3 7" gives [3, 7].
            chainHostIds = cursor.str("chain_host_ids")?.split(' ')?.filter { it.isNotEmpty() }?.map { it.toLong() }.orEmpty()
            // os_type holds an enum constant's name, as toContentValues writes it; a NULL column
            // maps to OsModelType.NONE.
            osModelType = cursor.str("os_type")?.let { OsModelType.valueOf(it) } ?: OsModelType.NONE
            useCounter = cursor.int("use_counter")!!
            isShared = cursor.int("shared") == 1
        }

    override fun toContentValues(item: HostDBModel) = ContentValues().apply {
        put("remote_id", item.remoteId)
        put("title", item.title)
        put("address", item.address)
        put("group_id", item.groupId)
        put("ssh_config_id", item.sshConfigId)
        put("telnet_config_id", item.telnetConfigId)
        put("local_config_id", item.localConfigId)
        // Ids are joined with single spaces, so [3, 7] is written as "3 7".
        put("chain_host_ids", item.chainHostIds.joinToString(" "))
        put("os_type", item.osModelType.name)
        put("use_counter", item.useCounter)
        put("shared", item.isShared)
        put("status", item.status)
        put("updated_at", item.updatedAt)
    }
}

class SshConfigDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<SshRemoteConfigDBModel>(dbHelper, "ssh_configs") {
    /**
     * ssh_configs has no sync columns, so withIds sets only the local id; NULL ids and a NULL port
     * stay null in the model.
     */
    override fun createItemFromCursor(cursor: Cursor) = SshRemoteConfigDBModel(
        cursor.int("port"), cursor.str("color_scheme"), cursor.str("charset"),
        cursor.long("identity_id"), cursor.long("proxy_id"), cursor.long("startup_snippet_id")
    ).withIds(cursor)

    /**
     * Writes only this table's own columns; a sync column here would name a column that
     * ssh_configs does not have.
     */
    override fun toContentValues(item: SshRemoteConfigDBModel) = ContentValues().apply {
        put("port", item.port)
        put("color_scheme", item.colorScheme)
        put("charset", item.charset)
        put("identity_id", item.identityId)
        put("proxy_id", item.proxyId)
        put("startup_snippet_id", item.startupSnippetId)
    }
}

class TelnetConfigDBAdapter(dbHelper: SQLiteOpenHelper) :
    DbAdapterAbstract<TelnetRemoteConfigDBModel>(dbHelper, "telnet_configs") {
    /**
     * Same layout as the SSH config without the proxy and snippet ids; withIds sets only _id.
     */
    override fun createItemFromCursor(cursor: Cursor) = TelnetRemoteConfigDBModel(
        cursor.int("port"), cursor.str("color_scheme"), cursor.str("charset"), cursor.long("identity_id")
    ).withIds(cursor)

    override fun toContentValues(item: TelnetRemoteConfigDBModel) = ContentValues().apply {
        put("port", item.port)
        put("color_scheme", item.colorScheme)
        put("charset", item.charset)
        put("identity_id", item.identityId)
    }
}

class LocalConfigDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<LocalConfigDBModel>(dbHelper, "local_configs") {
    /**
     * shell_args is split on single spaces into an array; a NULL column stays a null array.
     */
    override fun createItemFromCursor(cursor: Cursor) = LocalConfigDBModel(
        cursor.str("shell_path"), cursor.str("shell_args")?.split(' ')?.toTypedArray(),
        cursor.str("color_scheme"), cursor.str("charset"), cursor.long("startup_snippet_id")
    ).withIds(cursor)

    override fun toContentValues(item: LocalConfigDBModel) = ContentValues().apply {
        put("shell_path", item.localShellPath)
        // Arguments are joined with single spaces, so ["-l", "-i"] is stored as "-l -i"; a null
        // array is stored as NULL.
        put("shell_args", item.localShellArgc?.joinToString(" "))
        put("color_scheme", item.colorScheme)
        put("charset", item.charset)
        put("startup_snippet_id", item.startupSnippetId)
    }
}

class IdentityDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<IdentityDBModel>(dbHelper, "identities") {
    /**
     * visible is written as the Boolean isVisible and read back as true only for the value 1.
     */
    override fun createItemFromCursor(cursor: Cursor) = IdentityDBModel(
        cursor.str("title"), cursor.str("username"), cursor.str("password"), cursor.long("ssh_key_id"),
        cursor.int("visible") == 1
    ).withIds(cursor)

    override fun toContentValues(item: IdentityDBModel) = ContentValues().apply {
        put("title", item.title)
        put("username", item.username)
        put("password", item.password)
        put("ssh_key_id", item.sshKeyId)
        put("visible", item.isVisible)
    }
}

class ProxyDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<ProxyDBModel>(dbHelper, "proxies") {
    /**
     * type and port are NOT NULL in the proxies table, so both !! hold; host and identity_id may
     * be null.
     */
    override fun createItemFromCursor(cursor: Cursor) =
        ProxyDBModel(cursor.str("type")!!, cursor.str("host"), cursor.int("port")!!, cursor.long("identity_id")).withIds(cursor)

    override fun toContentValues(item: ProxyDBModel) = ContentValues().apply {
        put("type", item.type)
        put("host", item.host)
        put("port", item.port)
        put("identity_id", item.identityId)
    }
}

class SnippetDBAdapter(dbHelper: SQLiteOpenHelper) : DbAdapterAbstract<SnippetDBModel>(dbHelper, "snippets") {
    override fun createItemFromCursor(cursor: Cursor) =
        SnippetDBModel(cursor.str("title"), cursor.str("expression")).withIds(cursor)

    override fun toContentValues(item: SnippetDBModel) = ContentValues().apply {
        put("title", item.title)
        put("expression", item.expression)
    }
}

class SshConfigIdentityDBAdapter(dbHelper: SQLiteOpenHelper) :
    DbAdapterAbstract<SshConfigIdentityDBModel>(dbHelper, "ssh_config_identities") {
    /**
     * Returns the link with the lowest _id when a config has several, or null when it has none.
     */
    fun findItemBySshConfigId(sshConfigId: Long): SshConfigIdentityDBModel? =
        query("ssh_config_id = ?", sshConfigId.toString()).firstOrNull()

    override fun createItemFromCursor(cursor: Cursor) =
        SshConfigIdentityDBModel(cursor.long("ssh_config_id")!!, cursor.long("identity_id")!!).withIds(cursor)

    override fun toContentValues(item: SshConfigIdentityDBModel) = ContentValues().apply {
        put("ssh_config_id", item.sshConfigId)
        put("identity_id", item.identityId)
    }
}

class TelnetConfigIdentityDBAdapter(dbHelper: SQLiteOpenHelper) :
    DbAdapterAbstract<TelnetConfigIdentityDBModel>(dbHelper, "telnet_config_identities") {
    fun findItemByTelnetConfigId(telnetConfigId: Long): TelnetConfigIdentityDBModel? =
        query("telnet_config_id = ?", telnetConfigId.toString()).firstOrNull()

    override fun createItemFromCursor(cursor: Cursor) =
        TelnetConfigIdentityDBModel(cursor.long("telnet_config_id")!!, cursor.long("identity_id")!!).withIds(cursor)

    override fun toContentValues(item: TelnetConfigIdentityDBModel) = ContentValues().apply {
        put("telnet_config_id", item.telnetConfigId)
        put("identity_id", item.identityId)
    }
}

class KnownHostsDBAdapter
class PFRulesDBAdapter
class TagDBAdapter
class TagHostDBAdapter
class LastConnectionDBAdapter
