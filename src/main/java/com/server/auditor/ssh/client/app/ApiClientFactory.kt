package com.server.auditor.ssh.client.app

import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface

/**
 * Hands the repositories their REST client, made with the stored API key.
 */
class ApiClientFactory {

    /** Null while no account is logged in. */
    val syncRestInterface: SyncRestInterface?
        get() = TermiusStorage.getInstance().apiKey?.let { RetrofitHelper.getAuthSyncRestInterface(it) }

    /** For the endpoints that need no API key. */
    val openRestInterface: SyncRestInterface
        get() = RetrofitHelper.getSyncRestInterface()
}
