/*
 * Decides from stored subscription state whether to open an expired-subscription screen, and
 * returns true only when one was started. It first runs the expired-screen interactor's update to
 * completion, then branches on the stored screen type together with two flags.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.subscription.ExpiredScreenInteractor
import com.server.auditor.ssh.client.repositories.ExpiredScreenRepository
import kotlinx.coroutines.runBlocking

fun showExpiredSubscriptionScreenIfNeeded(
    activity: Activity,
    insensitiveKeyValueRepository: KeyValueRepository = TermiusStorage.getInstance().insensitiveKeyValueRepository
): Boolean {
    // Stays false unless the interactor calls onValueChanged, and is read only by the subscribed
    // trial team owner branch.
    var trialExpiredScreenWasShown = false
    val subscriptionsControllerEntry = ExpiredScreenInteractor(
        ExpiredScreenRepository(insensitiveKeyValueRepository),
        object : ExpiredScreenInteractor.Callback {
            override fun onValueChanged(expiredScreenWasShownForCurrentPeriod: Boolean) {
                trialExpiredScreenWasShown = expiredScreenWasShownForCurrentPeriod
            }
        })
    // This is read before the update runs, so it holds the earlier stored value, or false if the
    // key is absent.
    val isPromoShown = insensitiveKeyValueRepository.getBoolean("IS_TRIAL_PROMO_SHOWED", false)
    // This blocks the calling thread until the update finishes, so the screen type is read only
    // afterwards.
    runBlocking {
        subscriptionsControllerEntry.updateExpiredScreenState(System.currentTimeMillis())
    }
    // An absent key yields the empty default, which falls to else and returns false.
    return when (insensitiveKeyValueRepository.getString("expired_screen_type", "")) {
        "GITHUB_STUDENT", "GITHUB_TEACHER", "TRIAL" -> {
            if (!isPromoShown) {
                TermiusTrialExpiredActivity.start(activity)
                true
            } else {
                false
            }
        }
        "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS", "TRIAL_TEAM_OWNER" -> {
            TermiusTrialExpiredActivity.start(activity)
            true
        }
        "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS", "SUBSCRIBED_TRIAL_TEAM_OWNER" -> {
            if (trialExpiredScreenWasShown) {
                TermiusTrialExpiredActivity.start(activity)
                true
            } else {
                false
            }
        }
        "TEAM_MEMBER", "TEAM_OWNER" -> {
            // CLEAR_TOP removes any activities above an existing instance of this activity in the
            // task.
            Intent(activity, TeamSubscriptionExpiredActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.run {
                activity.startActivity(this)
            }
            // This is the only branch that also closes the calling activity.
            activity.finish()
            true
        }
        "PREMIUM" -> false
        else -> false
    }
}
