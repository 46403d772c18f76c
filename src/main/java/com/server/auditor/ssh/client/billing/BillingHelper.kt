/*
 * Wraps a Subscription for the plan screen. Purchase updates reach the listener given to
 * setListener, and the restore event goes over the default EventBus to registered views. A missing
 * price falls back to 0.0 and USD, and a missing SKU to an empty string.
 */
package com.server.auditor.ssh.client.billing

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import org.greenrobot.eventbus.EventBus

/**
 * The plan screen's side of the store, over the app's billing wrapper (Subscription): readiness,
 * products, prices, the purchase and its token.
 */
class BillingHelper(@Suppress("unused") private val activity: Activity) {

    interface Listener {
        fun onPurchaseUpdated()
    }

    class SkuPrice(val price: Double, val currencyCode: String)

    private var listener: Listener? = null
    /**
     * The lambda reads listener when an update arrives, so a listener set later still hears it;
     * updates before setListener are dropped.
     */
    private val subscription = Subscription { listener?.onPurchaseUpdated() }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun isReady(): Boolean = subscription.isBillingAvailable()

    fun getPurchaseToken(): String? = subscription.getPurchaseToken()

    fun getPurchasedSku(): String = subscription.getSku() ?: ""

    fun getSkuId(period: String): String? = subscription.getProductId(period)

    fun getSkuPrice(period: String): SkuPrice =
        SkuPrice(subscription.getPrice(period)?.toDouble() ?: 0.0, subscription.getCurrencyCode(period) ?: "USD")

    fun purchase(period: String) = subscription.purchase(period)

    fun restoreLegacyPurchase() {
        subscription.purchaseOldPlan()
        // The event is posted right after purchaseOldPlan returns, whatever its outcome.
        EventBus.getDefault().post(SubscriptionRestoredEvent())
    }

    /** The store answers through the wrapper's callback, not through activity results. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * A registered view gets the EventBus events it subscribes to, such as
     * SubscriptionRestoredEvent, until it is unregistered.
     */
    fun register(view: BillingView) = EventBus.getDefault().register(view)

    fun unregister(view: BillingView) = EventBus.getDefault().unregister(view)
}
