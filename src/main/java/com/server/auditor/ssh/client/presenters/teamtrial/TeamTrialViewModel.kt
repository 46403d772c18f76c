/*
 * Backs the team trial's onboarding screen. attachView picks which version of the onboarding to
 * show, and the three clicks map one to one onto view navigation, doing nothing before a view is
 * attached.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.OnboardingPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.OnboardingView

/**
 * The team trial's onboarding. An account without a team is offered one; an account that has a
 * team and still reached this screen is sent to its owner's billing page.
 */
class TeamTrialViewModel : ViewModel(), OnboardingPresenter {

    private var view: OnboardingView? = null

    override fun attachView(view: OnboardingView) {
        this.view = view
        // The flag is true only when the stored account has no team.
        view.showOnboarding(!TermiusStorage.getInstance().hasTeam())
    }

    override fun onCreateTeamClicked() {
        view?.openTeamCreation()
    }

    override fun onSwitchToTeamsClicked() {
        view?.openTeamOwnerAccount()
    }

    override fun onBackPressed() {
        view?.closeNavigation()
    }
}
