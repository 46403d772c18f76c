package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The team that the account belongs to, as the last account fetch stored it.
 */
class TeamInfoRepository(private val termiusStorage: TermiusStorage) {

    /** The team's name is stored only while the account is in a team. */
    fun isInTeam(): Boolean =
        termiusStorage.keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).isNotEmpty()
}
