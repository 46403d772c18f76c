/*
 * Drives the plan-chooser screen through Moxy's viewState. The stored expired-screen type decides
 * whether the user owned a team trial, which picks the plan pages and whether buying Premium needs
 * a confirmation first. Purchases go through the view's purchase flow. Once a purchase is
 * reported, BillingInteractor restores it on the server and answers through the Callback methods,
 * which finish the screen with success or failure. Switching to Basic runs a separate downgrade
 * screen whose result comes back through onActivityResult under DOWNGRADE_REQUEST_CODE.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.contracts.ChoosePlanView
import com.server.auditor.ssh.client.domain.userprofile.BillingInteractor
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem
import com.server.auditor.ssh.client.navigation.TeamMember
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The plan chooser: which plan pages show (Basic, Premium, Team after a single trial, or the same
 * three after a team trial), the switch to Basic through the downgrade screen, the Premium purchase,
 * and the team's members and shared groups that a team-trial owner would lose.
 */
class ChoosePlanPresenter(private val showBasicPlan: Boolean) : MvpPresenter<ChoosePlanView>(),
    BillingInteractor.Callback {

    private val expiredType = TermiusStorage.getInstance().insensitiveKeyValueRepository
        .getString("expired_screen_type", "") ?: ""
    /**
     * A prefix test: any stored type beginning with TRIAL_TEAM_OWNER counts, and a missing value
     * reads as empty and so never does.
     */
    private val isTeamTrialOwner = expiredType.startsWith("TRIAL_TEAM_OWNER")
    /**
     * Page kinds in display order; kind % 3 gives 0 for Basic, 1 for Premium and 2 for Team.
     */
    private val slides = ArrayList<Int>()
    /**
     * The presenter is its own callback, so billing results land in the overrides below.
     */
    private val billingInteractor = BillingInteractor(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Slides 0-2 follow a single trial, 3-5 a team trial; Basic shows only when it may be chosen
        slides.addAll(if (isTeamTrialOwner) listOf(3, 4, 5) else listOf(0, 1, 2))
        // removeAt drops the first page, which is Basic's. A team-trial owner without Basic gets
        // [4, 5], and a single-trial user gets [1, 2].
        if (!showBasicPlan) slides.removeAt(0)
        viewState.initExpiredType(expiredType)
        viewState.setCanSwitchPlan(showBasicPlan)
        viewState.initSlides(slides)
        viewState.initViews()
    }

    /**
     * Runs the request on AppState.dispatcher and reports one of three outcomes. A missing REST
     * interface gives a null response and so the plain error, not the network one. Only
     * IOException is caught.
     */
    suspend fun loadTeamMembers() {
        try {
            val response = withContext(AppState.dispatcher) {
                AppState.apiClientFactory.syncRestInterface?.getTeamMembers()
            }
            val members = response?.body()?.map { TeamMember(it.email) }
            if (response != null && response.isSuccessful && members != null) {
                viewState.updateTeamMembersList(members)
            } else {
                viewState.showTeamMembersFetchingError()
            }
        } catch (e: IOException) {
            viewState.showTeamMembersFetchingNetworkError()
        }
    }

    suspend fun loadSharedGroups() {
        try {
            val response = withContext(AppState.dispatcher) {
                AppState.apiClientFactory.syncRestInterface?.getSharedGroups()
            }
            val groups = response?.body()
            if (response != null && response.isSuccessful && groups != null) {
                viewState.updateSharedGroupsList(groups.map { GroupListItem(0, it) })
            } else {
                viewState.showSharedGroupsFetchingError()
            }
        } catch (e: IOException) {
            viewState.showSharedGroupsFetchingNetworkError()
        }
    }

    fun onBasicPlanSelected() {
        val context = TermiusApplication.getTermiusAppContext()
        // Confirming starts the downgrade screen, whose result returns through onActivityResult.
        viewState.showSwitchToBasicConfirmation(
            context.getString(R.string.choose_plan_switch_basic_title),
            context.getString(R.string.choose_plan_switch_basic_message),
            { _, _ -> viewState.startDowngradeToFree(DOWNGRADE_REQUEST_CODE) },
            { dialog, _ -> dialog.dismiss() }
        )
    }

    /** A team-trial owner confirms first: the team's members lose its shared data. */
    fun onMonthlySubscriptionClicked() {
        // Any other user buys straight away; the return only ends the method early.
        if (!isTeamTrialOwner) return viewState.startMonthlyPurchase()
        val context = TermiusApplication.getTermiusAppContext()
        viewState.showSwitchToPremiumMonthlyConfirmation(
            context.getString(R.string.choose_plan_switch_premium_title),
            context.getString(R.string.choose_plan_switch_members_will_lose_data),
            { _, _ -> viewState.startMonthlyPurchase() },
            { dialog, _ -> dialog.dismiss() }
        )
    }

    fun onYearlySubscriptionClicked() {
        if (!isTeamTrialOwner) return viewState.startYearlyPurchase()
        val context = TermiusApplication.getTermiusAppContext()
        viewState.showSwitchToPremiumYearlyConfirmation(
            context.getString(R.string.choose_plan_switch_premium_title),
            context.getString(R.string.choose_plan_switch_members_will_lose_data),
            { _, _ -> viewState.startYearlyPurchase() },
            { dialog, _ -> dialog.dismiss() }
        )
    }

    fun onSubscriptionUpdated() = viewState.finishWithSuccess()

    /** The store already holds a purchase: it is restored instead of bought again. */
    fun onSubscriptionAlreadyPurchased() = viewState.replacePurchaseToRestoreButton()

    /** The store's purchase goes to the server, as on the Account screen, before the screen ends. */
    fun onPurchaseUpdated() {
        // Runs in the presenter's scope, so it stops with the presenter. Its outcome arrives
        // through the Callback methods below.
        presenterScope.launch { billingInteractor.restoreSubscriptions(Subscription {}.getSku()) }
    }

    /** The server has granted the plan: the account is fetched again with it. */
    override fun loadUserProfile() {
        // Finishes right after starting the sync, without waiting for it.
        SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()
        viewState.finishWithSuccess()
    }

    /** The store holds no purchase after all. */
    override fun onSubscriptionPeriodSelected(subscriptionPeriod: String) = viewState.finishWithFail()

    override fun showError(message: String) = viewState.finishWithFail()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DOWNGRADE_REQUEST_CODE) {
            // Only RESULT_OK closes the screen; a cancelled downgrade leaves the plans showing.
            if (resultCode == Activity.RESULT_OK) viewState.finishWithSuccess()
        } else {
            // Every other request code is treated as billing's.
            viewState.handleBillingActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Leaving by back counts as failure, like a billing error.
     */
    fun onBackPressed() = viewState.finishWithFail()

    /** Prices are read again: the store may have become ready while the screen was away. */
    fun onViewResumed() = viewState.updatePricesFromBilling()

    fun onPageSelected(position: Int) {
        val titles = intArrayOf(
            R.string.choose_plan_basic_tab_title,
            R.string.choose_plan_premium_tab_title,
            R.string.choose_plan_team_tab_title
        )
        // A position past the slides is ignored. With slides [4, 5], position 0 gives slide 4, and
        // 4 % 3 = 1 picks the Premium title.
        val slide = slides.getOrNull(position) ?: return
        viewState.updateHeaderTitleText(TermiusApplication.getTermiusAppContext().getString(titles[slide % 3]))
    }

    companion object {
        /**
         * Must stay apart from the billing request codes, since any other code is routed to
         * billing.
         */
        const val DOWNGRADE_REQUEST_CODE = 1041
    }
}
