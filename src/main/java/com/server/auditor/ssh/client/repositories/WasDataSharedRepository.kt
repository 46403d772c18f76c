/*
 * Keeps a boolean flag in the key-value store that records that data was shared, and this code
 * never sets it back to false. The suspend methods run on the IO dispatcher, and the RunBlocking
 * variants block the calling thread until they finish.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class WasDataSharedRepository(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun markDataWasShared(): Unit = withContext(ioDispatcher) {
        // The edit happens only while the flag still reads false, so repeated calls write nothing.
        if (!wasDataShared()) {
            insensitiveKeyValueRepository.edit().apply {
                putBoolean(WAS_DATA_SHARED_KEY, true)
                apply()
            }
        }
    }

    fun markDataWasSharedRunBlocking() {
        runBlocking {
            markDataWasShared()
        }
    }

    suspend fun wasDataShared(): Boolean = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.getBoolean(WAS_DATA_SHARED_KEY, false)
    }

    fun wasDataSharedRunBlocking(): Boolean {
        return runBlocking {
            wasDataShared()
        }
    }

    companion object {
        private const val WAS_DATA_SHARED_KEY: String = "was_data_shared"
    }
}
