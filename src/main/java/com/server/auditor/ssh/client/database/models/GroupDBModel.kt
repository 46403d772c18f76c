package com.server.auditor.ssh.client.database.models

/** A group of hosts: its title, whether it is shared with the team, and the hosts inside it. */
class GroupDBModel(val title: String) {
    var idInDatabase: Long = 0
    var isShared: Boolean = false
    var countAllNestedHosts: Int = 0
}
