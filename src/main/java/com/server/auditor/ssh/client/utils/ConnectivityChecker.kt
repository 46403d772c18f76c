/*
 * Reports through a callback whether a TCP connection to the host and port of the REST base URL
 * succeeds.
 */
package com.server.auditor.ssh.client.utils

import com.server.auditor.ssh.client.app.ServerAddresses
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * Whether the app's server can be reached: a connection to its REST address, tried off the main
 * thread; the answer comes back on the main thread.
 */
object ConnectivityChecker {

    @JvmStatic
    fun checkInternetConnection(callback: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            callback(withContext(Dispatchers.IO) { isServerReachable() })
        }
    }

    private fun isServerReachable(): Boolean = try {
        val uri = URI(ServerAddresses.getRestBaseUrl())
        // Only opens and closes a socket, with a 3000 ms connect timeout; no HTTP request is sent.
        Socket().use { it.connect(InetSocketAddress(uri.host, uri.port), 3000) }
        true
    } catch (e: Exception) {
        false
    }
}
