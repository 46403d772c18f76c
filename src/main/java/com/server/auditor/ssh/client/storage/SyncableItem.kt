/*
 * Gives each synced record its local database id.
 */
package com.server.auditor.ssh.client.storage

/** A record that the sync keeps in step with the server. */
interface SyncableItem {
    val idInDatabase: Long
}
