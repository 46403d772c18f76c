/*
 * Reads and writes one long value, the last review date, under a fixed key in the key-value store,
 * with both operations on the IO dispatcher. A read returns 0 when nothing has been stored.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SurveyLastReviewDateRepository(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun readLastReviewDate(): Long = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.getLong(SURVEY_RECENT_STORE_REVIEW_DATE_KEY, 0)
    }

    /**
     * Calling this with no argument writes 0, which a later read cannot tell apart from never
     * having stored a value.
     */
    suspend fun updateLastReviewDate(date: Long = 0): Unit = withContext(ioDispatcher) {
        insensitiveKeyValueRepository.edit().apply {
            putLong(SURVEY_RECENT_STORE_REVIEW_DATE_KEY, date)
            apply()
        }
    }

    companion object {
        private const val SURVEY_RECENT_STORE_REVIEW_DATE_KEY: String = "survey_recent_store_review_date"
    }
}
