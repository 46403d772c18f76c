/*
 * Declares the stored connection configs: SSH and telnet configs with port, color scheme, charset
 * and identity link, and a local shell config, all syncable. Their constructor fields are
 * nullable, so a config may leave any of them unset.
 */
package com.server.auditor.ssh.client.database.models.config

import com.server.auditor.ssh.client.database.models.SyncableModel

class SshRemoteConfigDBModel(
    val port: Int?, val colorScheme: String?, val charset: String?,
    val identityId: Long?, val proxyId: Long?, val startupSnippetId: Long?
) : SyncableModel() {
    // mosh, environment and agent forwarding are not kept in this database
    val isUseMosh: Boolean? = null
    val moshServerCommand: String? = null
    val environmentVariables: String? = null
    val isUseAgentForwarding: Boolean? = null
}

class TelnetRemoteConfigDBModel(val port: Int?, val colorScheme: String?, val charset: String?, val identityId: Long?) :
    SyncableModel()

class LocalConfigDBModel(
    val localShellPath: String?, val localShellArgc: Array<String>?, val colorScheme: String?, val charset: String?,
    val startupSnippetId: Long?
) : SyncableModel() {
    /**
     * Reads idInDatabase at each call, so it follows later changes to the row id.
     */
    val id: Long get() = idInDatabase
}
