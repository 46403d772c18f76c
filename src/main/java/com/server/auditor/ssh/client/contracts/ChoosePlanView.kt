/*
 * Defines the Moxy view that the plan chooser's presenter drives, from set-up through the team and
 * shared-group lists, switch confirmations and purchases, to a successful or failed finish. Calls
 * go through Moxy's view state, which holds them while no view is attached and applies them once
 * one is. Each method's strategy decides whether a recreated view receives that call again.
 */
package com.server.auditor.ssh.client.contracts

import android.content.DialogInterface
import android.content.Intent
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem
import com.server.auditor.ssh.client.navigation.TeamMember
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/** The plan chooser as its presenter drives it; the set-up commands are kept for a recreated view. */
interface ChoosePlanView : MvpView {
    /**
     * AddToEndSingle keeps only the latest call of this command in the view state, so a recreated
     * view replays it with its last arguments: a final setCanSwitchPlan(false) replaces an earlier
     * true.
     */
    @AddToEndSingle
    fun initExpiredType(expiredType: String)

    @AddToEndSingle
    fun setCanSwitchPlan(can: Boolean)

    @AddToEndSingle
    fun initSlides(availablePages: ArrayList<Int>)

    @AddToEndSingle
    fun initViews()

    /**
     * OneExecution commands run once and then leave the view state, so a recreated view does not
     * get these lists, errors, dialogs or purchase starts again.
     */
    @OneExecution
    fun updateTeamMembersList(teamMembers: List<TeamMember>)

    @OneExecution
    fun updateSharedGroupsList(sharedGroups: List<GroupListItem>)

    @OneExecution
    fun showTeamMembersFetchingError()

    @OneExecution
    fun showTeamMembersFetchingNetworkError()

    @OneExecution
    fun showSharedGroupsFetchingError()

    @OneExecution
    fun showSharedGroupsFetchingNetworkError()

    /**
     * The caller supplies both buttons' handlers, so the user's answer goes straight to those
     * listeners.
     */
    @OneExecution
    fun showSwitchToBasicConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    )

    @OneExecution
    fun showSwitchToPremiumMonthlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    )

    @OneExecution
    fun showSwitchToPremiumYearlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    )

    @OneExecution
    fun startMonthlyPurchase()

    @OneExecution
    fun startYearlyPurchase()

    @OneExecution
    fun startDowngradeToFree(requestCode: Int)

    @OneExecution
    fun handleBillingActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    @OneExecution
    fun updatePricesFromBilling()

    @OneExecution
    fun replacePurchaseToRestoreButton()

    @OneExecution
    fun switchCurrentPage(pageIndex: Int)

    @OneExecution
    fun updateHeaderTitleText(text: String)

    @OneExecution
    fun finishWithSuccess()

    @OneExecution
    fun finishWithFail()
}
