/*
 * Reads the sync flag from TermiusStorage and the last sync time from KeyValueRepository, and
 * hands both to Callback. The same report runs whenever the flag changes while it is observed, and
 * when a sync finishes or fails. Account and data loading go through the sync service helper from
 * SAFactory. Two methods remove stored account values and subscription values.
 */
package com.server.auditor.ssh.client.domain.userprofile

import androidx.lifecycle.Observer
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * The profile's account and sync state: reports the sync status while the screen is resumed and
 * asks the sync service for the account.
 */
class ProfileInteractor(
    private val termiusStorage: TermiusStorage,
    private val keyValueRepository: KeyValueRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onSyncStateChanged(isRunning: Boolean, lastTime: String)
    }

    /**
     * One observer instance, so onStop removes exactly the observer that onResume added; it
     * ignores the delivered value and rereads the flag.
     */
    private val syncObserver = Observer<Boolean> { updateSyncStatus() }

    fun updateSyncStatus() {
        // A null LiveData value counts as not running.
        val isRunning = termiusStorage.isSyncingLiveData.value == true
        // With no stored time the callback gets an empty string, never null.
        callback.onSyncStateChanged(isRunning, keyValueRepository.getString(SyncServiceHelper.LAST_SYNC_TIME, "") ?: "")
    }

    fun onSyncFinished(isRuleHosts: Boolean) = updateSyncStatus()

    fun onSyncFailed() = updateSyncStatus()

    fun loadUserProfile() = SAFactory.getInstance().getSyncServiceHelper().getUserProfile()

    fun refreshAccount() = loadUserProfile()

    /** Subscriptions come with the account. */
    fun loadSubscriptions() = loadUserProfile()

    suspend fun reloadData() = SAFactory.getInstance().getSyncServiceHelper().reloadAllData(false)

    suspend fun startSync() = SAFactory.getInstance().getSyncServiceHelper().startFullSync()

    /**
     * Removes the account values and the last sync time in one edit, applied together.
     */
    fun clearUserInfo() {
        keyValueRepository.edit().remove("key_account_user_type").remove("key_account_username")
            .remove("key_account_email_confirmed").remove(SyncServiceHelper.LAST_SYNC_TIME).apply()
    }

    fun resetSubscriptionState() {
        keyValueRepository.edit().remove("key_user_account_period_from").remove("key_user_account_period_until").apply()
    }

    /**
     * observeForever has no lifecycle owner, so the observer stays until onStop removes it, and
     * calls must pair up. It also delivers a current value at once, so the status is reported on
     * resume.
     */
    fun onResume() {
        termiusStorage.isSyncingLiveData.observeForever(syncObserver)
    }

    fun onStop() {
        termiusStorage.isSyncingLiveData.removeObserver(syncObserver)
    }
}
