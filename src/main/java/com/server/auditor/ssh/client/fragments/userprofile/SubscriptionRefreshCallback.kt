/*
 * Passed to the connectivity check as a callback, it asks the sync service for the user profile
 * only when the internet is available and skipRefresh is false.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import com.server.auditor.ssh.client.app.SAFactory

internal class SubscriptionRefreshCallback(private val skipRefresh: Boolean) : (Boolean) -> Unit {
    override fun invoke(isInternetAvailable: Boolean) {
        refreshUserProfile(isInternetAvailable)
    }

    fun refreshUserProfile(isInternetAvailable: Boolean) {
        if (isInternetAvailable && !skipRefresh) {
            SAFactory.getInstance().getSyncServiceHelper().getUserProfile()
        }
    }

}
