package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel
import com.server.auditor.ssh.client.repositories.GroupRepository
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Shares groups with the account's team, without asking: the jump hosts that they need move with them. */
class GroupSharingInteractor(
    private val groupSharingHelper: GroupSharingHelper,
    private val groupRepository: GroupRepository,
    private val syncServiceWatchRepository: SyncServiceWatchRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: Callback
) {
    interface Callback {
        /** The groups are shared; the details name them. */
        fun onDetailsMessage(details: String)

        /** The server refused to share a group. */
        fun onErrorMessage(message: String)

        /** The account (with its team) could not be brought from the server first. */
        fun onSyncError()
    }

    suspend fun shareGroups(groupIds: LongArray) {
        // a team created a moment ago must be on the device before its groups are shared
        if (syncServiceWatchRepository.performFullSync() != SyncServiceWatchRepository.SyncResult.FullSyncSucceeded) {
            return callback.onSyncError()
        }
        val shared = mutableListOf<String>()
        for (groupId in groupIds) {
            val group = withContext(ioDispatcher) { groupRepository.getGroup(groupId) } ?: continue
            val error = suspendCoroutine<String?> { continuation ->
                groupSharingHelper.shareGroup(group, false, object : GroupSharingHelper.HostMoveCallback {
                    override fun onConfirmationRequired(continuation: () -> Unit) = continuation()
                    override fun onMoveHostsRequired(hostList: Array<Long>, continuation: () -> Unit) = continuation()
                }, object : GroupSharingHelper.SharingCallback {
                    override fun onError(message: String) = continuation.resume(message)
                    override fun onShared(shareModel: ShareModel) = continuation.resume(null)
                })
            }
            if (error != null) return callback.onErrorMessage(error)
            shared += group.title
        }
        callback.onDetailsMessage(shared.joinToString())
    }
}
