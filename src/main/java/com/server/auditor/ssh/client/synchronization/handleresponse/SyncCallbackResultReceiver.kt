package com.server.auditor.ssh.client.synchronization.handleresponse

import android.os.Bundle

/** Hears the sync service's results: a result code and a Bundle whose "bundle_action" names the request. */
interface SyncCallbackResultReceiver {
    fun onServiceCallback(resultCode: Int, resultData: Bundle)
}
