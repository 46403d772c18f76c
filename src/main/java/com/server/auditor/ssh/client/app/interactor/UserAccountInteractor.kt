/*
 * Declares a LiveData of the account state and a way to stop observing it, plus a separate
 * listener for the expired-trial event.
 */
package com.server.auditor.ssh.client.app.interactor

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.models.UserAccount

/** Publishes the current account state, rebuilt when the stored account data change. */
interface UserAccountInteractor {

    fun getUserAccount(): LiveData<UserAccount>

    fun stopObserving()

    interface UserAccountCallback {
        /** An expired trial (or GitHub plan) whose promo screen was not shown yet. */
        fun onTrialExpired()
    }
}
