/*
 * Removes cached encryption details from the plain settings, so a later sync must fetch them
 * again.
 */
package com.server.auditor.ssh.client.app.setup

import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.repositories.schemaversion.EncryptionSchemaVersionRepository

/**
 * Forgets what the last syncs stored about the account's encryption, so that the next full sync
 * fetches it anew: the schema version and, in a team, the owner flag.
 */
class SyncDbInvalidationRepository(private val insensitiveKeyValueRepository: KeyValueRepository) {
    fun invalidate(isInTeam: Boolean) {
        // Both removals share one editor and are applied together; outside a team the owner flag
        // stays.
        val editor = insensitiveKeyValueRepository.edit().remove(EncryptionSchemaVersionRepository.KEY)
        if (isInTeam) editor.remove("key_is_team_owner")
        editor.apply()
    }
}
