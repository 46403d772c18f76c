package com.server.auditor.ssh.client.synchronization.api.models

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData

/**
 * The credentials that the server hands out at login: the account's name and its key, which every
 * authenticated REST call carries, and the salts that the local encryption keys are derived with.
 */
class ApiKey(
    var username: String?,
    var authorization: String?,
    var base64Salt: String?,
    var base64HmacSalt: String?,
    /** The account's encrypted personal key set, when the server holds one. */
    var personalKeySet: String? = null
) {
    /** The records that the server re-encrypted, when it returns them with the key. */
    var terminalObjects: BulkModelFullData? = null
}
