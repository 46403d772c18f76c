/*
 * Reads groups and hosts through the local database adapters on the given dispatcher for the team
 * trial's screens. getGroupData pairs a group's title with a recursive host count, and
 * getGroupTitles lists the titles of all groups not deleted.
 */
package com.server.auditor.ssh.client.repositories.teamtrial

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The local groups as the team trial's screens show them. */
class GroupRepository(
    private val hostDBAdapter: HostsDBAdapter,
    private val groupDBAdapter: GroupDBAdapter,
    private val dispatcher: CoroutineDispatcher
) {
    /** The group's title and its hosts, those of its nested groups with them; null for no such group. */
    suspend fun getGroupData(groupId: Long): GroupData? = withContext(dispatcher) {
        groupDBAdapter.getItemByLocalId(groupId)?.let { GroupData(it.title, countHosts(groupId)) }
    }

    suspend fun getGroupTitles(): List<String> = withContext(dispatcher) {
        groupDBAdapter.getItemListWhichNotDeleted().map { it.title }
    }

    /**
     * Counts the group's own undeleted hosts, then recurses into each child group by its local id.
     * Example: a group with 2 hosts whose only subgroup holds 3 and has none below gives 5.
     */
    private fun countHosts(groupId: Long): Int = hostDBAdapter.getItemsCountWhichNotDeleted(groupId) +
        groupDBAdapter.getItemsListByGroupId(groupId).sumOf { countHosts(it.idInDatabase) }

    data class GroupData(val title: String, val hostCount: Int) {
        /** What a screen shows of a group; empty when there is no group. */
        data class GroupItemValues(val groupTitle: String = "", val hostCountText: String = "")
    }
}
