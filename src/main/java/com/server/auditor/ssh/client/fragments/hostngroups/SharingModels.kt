package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** The server's answer to sharing a group: the group's id and how many hosts it now shares. */
data class ShareModel(val id: Long, val sharedHosts: Int)

/** A group as a row of a list. */
data class HostGroupItem(val group: GroupDBModel)
