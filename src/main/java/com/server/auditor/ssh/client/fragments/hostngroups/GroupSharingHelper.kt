/*
 * Works on groups through the local adapters from SAFactory and the sync REST interface.
 * shareGroup first finds hosts that the group's hosts chain through but that sit outside its
 * subtree, and lets the caller approve moving them in. It then marks them for sync, asks for
 * confirmation if needed, and only then posts the share on AppState.dispatcher, handing a
 * ShareModel or an error string to the callback on the main thread. The other methods mark one
 * host shared, drop all sharing, or start a profile and bulk sync.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Sharing of the account's groups with its team, on the server.
 */
class GroupSharingHelper {

    /** The callbacks run on the main thread. */
    interface HostMoveCallback {
        /**
         * The flow goes on only if continuation is called; if it never is, nothing is shared.
         */
        fun onConfirmationRequired(continuation: () -> Unit)

        /**
         * hostList holds the local ids of the jump hosts; calling continuation moves them into the
         * group and goes on.
         */
        fun onMoveHostsRequired(hostList: Array<Long>, continuation: () -> Unit)
    }

    interface SharingCallback {
        fun onError(message: String)

        fun onShared(shareModel: ShareModel)
    }

    /**
     * The share request starts in this scope, so its callbacks land on the main thread once the
     * dispatcher work ends.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Shares the synced group with the team, once the callback confirms when asked to. Jump hosts
     * outside the group that its hosts connect through move into it first, or the team could not
     * reach those hosts.
     */
    fun shareGroup(
        group: GroupDBModel, askConfirmation: Boolean, hostMoveCallback: HostMoveCallback, sharingCallback: SharingCallback
    ) {
        // Posting runs on AppState.dispatcher, and the result is sorted back on the main thread,
        // where postShare's reply is either a ShareModel or an error message.
        val share = {
            mainScope.launch {
                val result = withContext(AppState.dispatcher) { postShare(group) }
                if (result is ShareModel) sharingCallback.onShared(result) else sharingCallback.onError(result as String)
            }
            Unit
        }
        // With askConfirmation false, sharing starts without a call to onConfirmationRequired.
        val confirmAndShare = { if (askConfirmation) hostMoveCallback.onConfirmationRequired(share) else share() }
        val jumpHosts = jumpHostsOutside(group)
        if (jumpHosts.isEmpty()) {
            confirmAndShare()
        } else {
            // The move happens only when the caller runs this continuation: each host is
            // reassigned to this group by local id and written through the API adapter.
            hostMoveCallback.onMoveHostsRequired(jumpHosts.toTypedArray()) {
                val hosts = SAFactory.getInstance().hostDBAdapter
                // Ids that have no local row are skipped by mapNotNull.
                for (host in jumpHosts.mapNotNull { hosts.getItemByLocalId(it) }) {
                    host.groupId = group.idInDatabase
                    SAFactory.getInstance().hostApiAdapter.putItem(host)
                    // Raised once per moved host, on the group object that the caller passed in.
                    group.countAllNestedHosts++
                }
                confirmAndShare()
            }
        }
    }

    private fun jumpHostsOutside(group: GroupDBModel): List<Long> {
        val factory = SAFactory.getInstance()
        // Walks nested groups depth first: the group itself, then each child group's subtree.
        fun subtree(groupId: Long): List<Long> =
            listOf(groupId) + factory.groupDBAdapter.getItemsListByGroupId(groupId).flatMap { subtree(it.idInDatabase) }
        val hosts = subtree(group.idInDatabase).flatMap { factory.hostDBAdapter.getItemsListByGroupId(it) }
        val inside = hosts.map { it.idInDatabase }.toSet()
        // Example: hosts A and B are in the subtree, and A chains through B and X; B is inside, so
        // only X is returned, and only once even if several hosts chain through it.
        return hosts.flatMap { it.chainHostIds }.filter { it !in inside }.distinct()
    }

    /** The server's ShareModel, or the error message. */
    private suspend fun postShare(group: GroupDBModel): Any {
        // Every failure path returns a message instead of throwing, so the caller only has to tell
        // a ShareModel from a String.
        val api = AppState.apiClientFactory.syncRestInterface ?: return "Not logged in"
        // hosts moved into the group reach the server before it shares them
        if (!SAFactory.getInstance().syncServiceHelper.fullSync()) return "The group could not be synced"
        // a group made on the device gets its server id from this sync
        val remoteId = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(group.idInDatabase)?.remoteId
            ?: return "The group is not synced yet"
        // Prefers the parsed body; on an error reply it uses the "detail" string from the error
        // JSON, and without one the HTTP code, such as "HTTP 403".
        return try {
            val response = api.shareGroup(remoteId)
            response.body() ?: response.errorBody()?.string()?.let {
                AppState.gson.fromJson(it, Map::class.java)?.get("detail") as? String
            } ?: "HTTP ${response.code()}"
        } catch (e: IOException) {
            // Only IOException is caught here, and it becomes its message or "No connection".
            e.message ?: "No connection"
        }
    }

    /** Marks the host shared or not; the next sync sends it. */
    fun updateHostSharing(hostId: Long, shared: Boolean) {
        // An unknown host id leaves everything unchanged.
        val host = SAFactory.getInstance().hostDBAdapter.getItemByLocalId(hostId) ?: return
        host.isShared = shared
        SAFactory.getInstance().hostApiAdapter.putItem(host)
    }

    /** False when no account is logged in or the server could not be reached or refused. */
    suspend fun unshareEverything(): Boolean = withContext(AppState.dispatcher) {
        // Runs on AppState.dispatcher; only a successful HTTP status gives true.
        val api = AppState.apiClientFactory.syncRestInterface ?: return@withContext false
        try {
            api.unshareEverything().isSuccessful
        } catch (e: IOException) {
            false
        }
    }

    /** Brings the account and its groups' sharing state from the server again (after a team change). */
    fun refresh() = SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()
}
