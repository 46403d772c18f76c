package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

/** A device of the account whose app can't read the new encryption yet. */
data class StaleDeviceObject(val name: String?, val appVersion: String?)

/** A team member whose apps can't read the new encryption yet. */
data class StaleMemberObject(val email: String?)

/** The server's list of stale devices or members. */
class StaleObjectsResponse<T>(val objects: List<T>)
