/*
 * A serializable proxy setting: its protocol kind, host, port and an optional identity, carried as
 * one value.
 */
package com.server.auditor.ssh.client.models.proxy

import com.server.auditor.ssh.client.models.Identity
import java.io.Serializable

enum class ProxyType { http, socks, socks4, socks5 }

data class Proxy(val id: Long?, val type: ProxyType, val host: String?, val port: Int, val identity: Identity?) : Serializable
