package com.server.auditor.ssh.client.synchronization.api.models.bulk

/**
 * The synced records as the server returns them after it re-encrypted them. The app keeps no synced
 * records yet (hosts, keys and the like sync with other parts), so there is nothing in it to read.
 */
class BulkModelFullData
