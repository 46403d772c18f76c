package com.server.auditor.ssh.client.interactors.subscription

import com.server.auditor.ssh.client.repositories.ExpiredScreenRepository

/**
 * Keeps when the expired screen was last shown. A period is one day: the first update in a period
 * stores its time and reports false, later ones in the same period report true.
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
        val wasShown = lastShown in 0..nowMillis && nowMillis - lastShown < PERIOD_MILLIS
        if (!wasShown) {
            repository.setLastShownExpiredScreenDate(nowMillis)
        }
        callback.onValueChanged(wasShown)
    }

    companion object {
        private const val PERIOD_MILLIS = 24 * 60 * 60 * 1000L
    }
}
