/*
 * Declares what a priced screen takes from billing: helper set-up, a price refresh that returns
 * display strings and their currency through updatePriceTexts, and restored-subscription events.
 */
package com.server.auditor.ssh.client.billing

import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent

/** A screen that shows the store's prices and hears of restored subscriptions (BillingHelper.register). */
interface BillingView {
    fun initBillingHelper()
    fun updatePricesFromBilling()
    fun updatePriceTexts(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    )

    fun onSubscriptionUpdated(event: SubscriptionRestoredEvent)
}
