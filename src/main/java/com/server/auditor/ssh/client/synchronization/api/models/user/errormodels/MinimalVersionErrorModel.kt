/*
 * toString returns the server's message unchanged, so string use shows it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

/** The server wants a newer app; shown as its message. */
class MinimalVersionErrorModel(private val message: String) {
    override fun toString(): String = message
}
