package com.server.auditor.ssh.client.synchronization.api.models.user

/** An account's e-mail with its password hash. */
class UserAuthModel(val email: String, val passwordHash: String)
