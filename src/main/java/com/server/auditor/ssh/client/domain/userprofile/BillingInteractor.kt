/*
 * Sends a store purchase's token and SKU to the account server and reports the outcome through
 * Callback. A success makes the callback reload the user profile, and a refusal shows the server's
 * first error.
 */
package com.server.auditor.ssh.client.domain.userprofile

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.network.account.AccountRepository

/**
 * Restores a store purchase: its token goes to the server, which grants the plan. Without a
 * purchase the view model hears an empty period and reports billing as unavailable.
 */
class BillingInteractor(private val callback: Callback) {

    interface Callback {
        fun onSubscriptionPeriodSelected(subscriptionPeriod: String)
        fun loadUserProfile()
        fun showError(message: String)
    }

    private val accountRepository = AccountRepository(AppState.httpClient, AppState.dispatcher)

    suspend fun restoreSubscriptions(sku: String?) {
        val token = Subscription.queryPurchaseToken(sku)
        // A null or empty SKU, or no purchase token, ends here with an empty period, and no
        // request is sent.
        if (sku.isNullOrEmpty() || token == null) {
            callback.onSubscriptionPeriodSelected("")
            return
        }
        val reply = accountRepository.post("api/v1/subscriptions/google-play/", mapOf("sku" to sku, "token" to token))
        if (reply.isSuccessful) callback.loadUserProfile() else callback.showError(reply.firstError())
    }
}
