/*
 * Moves each storage write off the caller's thread onto the injected dispatcher; setTeamId
 * suspends until TermiusStorage has taken the id.
 */
package com.server.auditor.ssh.client.repositories.storage

import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The account's state kept on the device. */
class StorageRepository(private val ioDispatcher: CoroutineDispatcher, private val storage: TermiusStorage) {

    suspend fun setTeamId(teamId: Int) = withContext(ioDispatcher) { storage.setTeamId(teamId) }
}
