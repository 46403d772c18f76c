package com.server.auditor.ssh.client.synchronization.api.models.user

/** The server's answer to the sync service: its time at this sync. */
data class SyncStatus(val now: String)
