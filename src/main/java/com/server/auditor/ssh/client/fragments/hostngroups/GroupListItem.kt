package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

/** A group as a list row; type is the row's view type. */
class GroupListItem(val type: Int, val group: GroupDBModel)
