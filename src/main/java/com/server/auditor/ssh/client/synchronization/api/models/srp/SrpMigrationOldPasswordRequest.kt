package com.server.auditor.ssh.client.synchronization.api.models.srp

/** The move to the new encryption: the security token, the SRP verifier (hex) and its salt (Base64). */
class SrpMigrationOldPasswordRequest(val securityToken: String, val token: String, val salt: String)
