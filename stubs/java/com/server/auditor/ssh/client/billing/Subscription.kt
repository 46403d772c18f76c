// Stand-in for the app's Play billing wrapper (Play billing can't be had here). It answers unpaid:
// billing unavailable, no products, no purchase. Only a test's own call (setPaidForTest) opens a
// store whose purchases succeed; the app never calls it.
package com.server.auditor.ssh.client.billing

import java.util.Locale
import java.util.UUID

class Subscription(private val onPurchaseUpdated: () -> Unit) {

    fun isBillingAvailable(): Boolean = paid

    fun getProductId(period: String): String? = if (paid) PRODUCTS[period] else null

    fun getPrice(period: String): String? = if (paid) PRICES[period] else null

    fun getCurrencyCode(period: String): String? = if (paid && period in PRICES) "USD" else null

    /** "Save N%" of the yearly price against twelve monthly ones. */
    fun getSavingsTitle(monthPrice: String?, yearPrice: String?): String? {
        val month = monthPrice?.toDoubleOrNull() ?: return null
        val year = yearPrice?.toDoubleOrNull() ?: return null
        return String.format(Locale.ROOT, "Save %d%%", Math.round(100 * (1 - year / (12 * month))))
    }

    fun getPurchaseToken(): String? = purchase?.second

    fun getSku(): String? = purchase?.first

    fun purchase(period: String) {
        val sku = getProductId(period) ?: return
        purchase = sku to UUID.randomUUID().toString()
        onPurchaseUpdated()
    }

    fun purchaseOldPlan() = purchase("monthly")

    companion object {
        private val PRODUCTS = mapOf("monthly" to "monthly_v5_9.99", "yearly" to "annual_v5_99.00")
        private val PRICES = mapOf("monthly" to "9.99", "yearly" to "99.00")

        @Volatile
        private var paid = false
        @Volatile
        private var purchase: Pair<String, String>? = null

        /** Tests only: a store that sells (true) or the unpaid one (false); either forgets the purchase. */
        @JvmStatic
        fun setPaidForTest(paid: Boolean) {
            this.paid = paid
            purchase = null
        }

        /** The store's purchase token for [sku], if it was bought. */
        @JvmStatic
        fun queryPurchaseToken(sku: String?): String? = purchase?.takeIf { it.first == sku }?.second
    }
}
