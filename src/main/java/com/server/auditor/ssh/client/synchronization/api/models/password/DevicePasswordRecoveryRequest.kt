package com.server.auditor.ssh.client.synchronization.api.models.password

import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest

/** A new password for the account: the old one, the new one's hash, the re-encrypted key set and records, the new key salts. */
class DevicePasswordRecoveryRequest(
    val oldPassword: String,
    val newPassword: String,
    val encryptedPersonalKeySet: EncryptedPersonalKeySetRequest,
    val changes: List<Any>,
    val salt: String,
    val hmacSalt: String
)
