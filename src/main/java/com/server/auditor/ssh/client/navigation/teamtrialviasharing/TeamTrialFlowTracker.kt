/*
 * Sends fixed step names to the shared AvoAnalytics instance, one event per call. Nothing is
 * remembered, so calling a mark twice reports the step twice.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics

/** Reports the screens of the flow that the user reaches to analytics. */
class TeamTrialFlowTracker {

    fun markOnboardingShown() = AvoAnalytics.getInstance().trackTeamTrialStep("onboarding")

    /** A create-team screen, with a new or the logged-in account. */
    fun markCreateTeamShown() = AvoAnalytics.getInstance().trackTeamTrialStep("create team")

    fun markStepShown() = AvoAnalytics.getInstance().trackTeamTrialStep("share host")

    fun markFinished() = AvoAnalytics.getInstance().trackTeamTrialStep("team created")
}
