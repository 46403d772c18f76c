package com.server.auditor.ssh.client.interactors.subscription

import com.server.auditor.ssh.client.repositories.ExpiredScreenRepository

/**
 * Keeps when the expired screen was last shown. A period is one day: the update that marks the
 * current period as shown (the first in it) stores its time and reports true, later ones in the
 * same period report false.
 */
class ExpiredScreenInteractor(
    private val repository: ExpiredScreenRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onValueChanged(expiredScreenWasShownForCurrentPeriod: Boolean)
    }

    suspend fun updateExpiredScreenState(nowMillis: Long) {
        val lastShown = repository.getLastShownExpiredScreenDate()
        val markedNow = lastShown !in 0..nowMillis || nowMillis - lastShown >= PERIOD_MILLIS
        if (markedNow) {
            repository.setLastShownExpiredScreenDate(nowMillis)
        }
        callback.onValueChanged(markedNow)
    }

    companion object {
        private const val PERIOD_MILLIS = 24 * 60 * 60 * 1000L
    }
}
