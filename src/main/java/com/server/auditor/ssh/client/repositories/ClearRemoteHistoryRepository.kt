/*
 * Makes one delete call and never reports its outcome. A refusal is logged with its status code
 * and an IOException is logged and swallowed, so the caller goes on either way.
 */
package com.server.auditor.ssh.client.repositories

import android.util.Log
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException

/** Deletes the history that the server keeps under the old encryption; the app sends it again afterwards. */
class ClearRemoteHistoryRepository(private val api: SyncRestInterface) {
    suspend fun clearRemoteHistory() {
        try {
            val response = api.clearHistory()
            if (!response.isSuccessful) Log.w("ClearRemoteHistory", "refused: ${response.code()}")
        } catch (e: IOException) {
            Log.w("ClearRemoteHistory", "not cleared", e)
        }
    }
}
