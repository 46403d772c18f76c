/*
 * Serializable value holders for a connection's SSH, Telnet and local-shell settings; as data
 * classes, their equals, hashCode and copy cover every constructor field.
 */
package com.server.auditor.ssh.client.models.properties

import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.proxy.Proxy
import java.io.Serializable

// The third parameter of each is the font size, which this database does not keep (always null).

data class SshProperties(
    val port: Int?, val colorScheme: String?, val fontSize: Int?, val charset: String?, val identity: Identity?,
    val configId: Long?, val startupSnippet: SnippetItem?, val proxy: Proxy?, val useMosh: Boolean?,
    val moshServerCommand: String?, val environmentVariables: String?, val agentForwarding: Boolean?
) : Serializable

data class TelnetProperties(
    val id: Long?, val colorScheme: String?, val fontSize: Int?, val charset: String?, val port: Int?,
    val identity: Identity?
) : Serializable

/**
 * shellArgs is the only non-nullable field of the three classes, so callers must pass a string
 * even when there are no arguments.
 */
data class LocalProperties(
    val id: Long?, val colorScheme: String?, val fontSize: Int?, val charset: String?, val startupSnippet: SnippetItem?,
    val shellPath: String?, val shellArgs: String
) : Serializable
