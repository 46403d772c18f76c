package com.server.auditor.ssh.client.synchronization.api.models.user

/**
 * A password change: the old password, which the server checks, the new password's SRP salt
 * (Base64) and verifier (hex), and the new salts that the local keys are derived with (Base64).
 */
data class ChangePasswordPayload(
    val oldPassword: String,
    val srpSalt: String,
    val srpVerifier: String,
    val salt: String,
    val hmacSalt: String
)
