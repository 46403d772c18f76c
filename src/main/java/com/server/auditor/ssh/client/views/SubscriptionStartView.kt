/*
 * Lists the commands the presenter sends to route the user. OneExecution delivers each command
 * once, also to a view that attaches later, and never replays it, so navigation does not repeat.
 */
package com.server.auditor.ssh.client.views

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/** ExpiredSubscriptionStartFragment: each command is a one-time step of the route. */
interface SubscriptionStartView : MvpView {
    @OneExecution
    fun finishScreen()

    @OneExecution
    fun showFetchingAccountScreen()

    @OneExecution
    fun navigateToPremiumExpiredScreen(showBasicPlan: Boolean)

    @OneExecution
    fun navigateToTeamTrialExpiredScreen(showBasicPlan: Boolean)

    @OneExecution
    fun showTeamSubscriptionExpiredScreen()
}
