/*
 * Builds the DecryptedGroup straight from the record, with no key or network access and with the
 * label always empty; although decrypt is suspend, its body has no suspending call.
 */
package com.server.auditor.ssh.client.repositories.group

import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataRecord

/**
 * Opens a shared group's full data. The server hands the team's records over with their content in
 * the clear (the downgrade seals these same contents under the account's own keys, see BulkMapper),
 * so the content is kept as it comes; a group without content has no label to give.
 */
class GroupFullDataDecryptor {

    class DecryptedGroup(val content: String?, val label: String)

    suspend fun decrypt(data: FullDataRecord) = DecryptedGroup(data.content, "")
}
