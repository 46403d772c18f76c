package com.server.auditor.ssh.client.interactors.groups

import android.content.Context
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues

/** Loads what the team trial's screens show of a group, and a name for a new one. */
class GroupParametersInteractor(private val repository: GroupRepository, private val listener: Listener) {

    interface Listener {
        fun onGroupParametersChanged(groupParameters: GroupItemValues)
        fun onDefaultGroupNameReceived(defaultGroupName: String)
    }

    suspend fun loadGroupParameters(context: Context, groupId: Long) {
        val group = repository.getGroupData(groupId)
        listener.onGroupParametersChanged(
            group?.let { GroupItemValues(it.title, context.getString(R.string.group_hosts_count, it.hostCount)) }
                ?: GroupItemValues()
        )
    }

    /** The default name, numbered from 2 on while a group holds it already. */
    suspend fun loadDefaultGroupName(context: Context) {
        val name = context.getString(R.string.team_trial_via_sharing_default_new_shared_group_name)
        val titles = repository.getGroupTitles().toSet()
        val free = generateSequence(1) { it + 1 }.map { if (it == 1) name else "$name $it" }.first { it !in titles }
        listener.onDefaultGroupNameReceived(free)
    }
}
