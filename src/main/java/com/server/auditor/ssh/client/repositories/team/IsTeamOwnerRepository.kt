/*
 * Reads the flag that SyncServiceHelper.storeProfile writes; the answer is false when the flag was
 * never stored or was removed because the account has no team.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.KeyValueRepository

/** Whether the account owns its team, as the last account sync stored it. */
class IsTeamOwnerRepository(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun isTeamOwner(): Boolean = insensitiveKeyValueRepository.getBoolean("key_is_team_owner", false)
}
