/*
 * Drives the screen that opens after a subscription has ended. On first attach it shows the
 * account-fetching screen, and the fetch's outcome comes back through onActivityResult. A
 * successful fetch makes the notifier hand an expired-screen type to its lambda, which closes the
 * screen, opens the team screen or passes on to the router. The router, given this presenter as
 * its callback, answers through onDefaultState or onTrialOwnerState, and each of these navigates
 * onward.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.preferences.ExpiredScreenNotifier
import com.server.auditor.ssh.client.preferences.ExpiredScreenRouter
import com.server.auditor.ssh.client.preferences.TrialPromoMarker
import com.server.auditor.ssh.client.utils.FeatureToggleHelper
import com.server.auditor.ssh.client.views.SubscriptionStartView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Fetches the account again first (it may have been renewed elsewhere); a fetch that ends on an
 * expired type routes to its screen, a renewed account or any other end closes the flow.
 */
class ExpiredSubscriptionStartPresenter(private val showBasicPlan: Boolean) :
    MvpPresenter<SubscriptionStartView>(), ExpiredScreenRouter.Callback {

    private val preferences = TermiusStorage.getInstance().insensitiveKeyValueRepository
    private val router = ExpiredScreenRouter(FeatureToggleHelper(), preferences, this)
    /**
     * Only the listed types are handled in place; every other type is routed in presenterScope, so
     * the routing runs as a coroutine tied to this presenter.
     */
    private val notifier = ExpiredScreenNotifier(preferences) { type ->
        when (type) {
            "", "PREMIUM" -> viewState.finishScreen()
            // as on the launcher's start: an ended team subscription has its own screen
            "TEAM_MEMBER", "TEAM_OWNER" -> viewState.showTeamSubscriptionExpiredScreen()
            else -> presenterScope.launch { router.routeExpiredScreen() }
        }
    }

    override fun onFirstViewAttach() {
        viewState.showFetchingAccountScreen()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results tagged with FETCHING_ACCOUNT_REQUEST are handled; any other request code
        // returns without touching the view.
        if (requestCode != FETCHING_ACCOUNT_REQUEST) return
        // Anything but RESULT_OK, a cancelled fetch included, closes the screen without routing.
        if (resultCode == Activity.RESULT_OK) {
            notifier.notifyExpiredScreen()
        } else {
            viewState.finishScreen()
        }
    }

    fun onBackPressed() = viewState.finishScreen()

    /** The plans promo: once shown, an ended single trial no longer opens this flow on start. */
    override fun onDefaultState() {
        // The marker is written in a coroutine while the navigation below happens at once, so
        // navigating does not wait for the write.
        presenterScope.launch { TrialPromoMarker(preferences).markTrialPromoShown() }
        viewState.navigateToPremiumExpiredScreen(showBasicPlan)
    }

    override fun onTrialOwnerState(withoutMembersAndSharedGroups: Boolean) =
        viewState.navigateToTeamTrialExpiredScreen(withoutMembersAndSharedGroups)

    companion object {
        const val FETCHING_ACCOUNT_REQUEST = 5384
    }
}
