/*
 * Pairs a presenter, which attachView hands its view and which hears three button actions, with a
 * view that shows one of two onboarding variants and navigates.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

// The team trial's onboarding screen.

interface OnboardingPresenter {
    fun attachView(view: OnboardingView)
    fun onCreateTeamClicked()
    fun onSwitchToTeamsClicked()
    fun onBackPressed()
}

interface OnboardingView {
    /** Create a team, or, for an account whose team it was, switch to the paid plan. */
    fun showOnboarding(isCreateTeamExperience: Boolean)
    fun openTeamCreation()
    fun openTeamOwnerAccount()
    fun closeNavigation()
}
