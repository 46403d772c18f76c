package com.server.auditor.ssh.client.synchronization.handleresponse

import android.os.Bundle

/** Hears the results of the sync helper's background exchanges; the bundle names the action ("bundle_action"). */
fun interface SyncCallbackResultReceiver {
    fun onServiceCallback(resultCode: Int, resultData: Bundle?)
}
