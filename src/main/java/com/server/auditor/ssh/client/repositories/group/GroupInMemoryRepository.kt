/*
 * Holds groups in insertion order, duplicates allowed; getGroups hands out a copy, so later adds
 * or clears don't change a list already returned.
 */
package com.server.auditor.ssh.client.repositories.group

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** Groups that are shown before they are saved. */
class GroupInMemoryRepository {
    private val groups = mutableListOf<GroupDBModel>()

    fun getGroups(): List<GroupDBModel> = groups.toList()

    fun clear() = groups.clear()

    fun add(group: GroupDBModel) {
        groups.add(group)
    }
}
