package com.server.auditor.ssh.client.utils

/** Features that the app can turn off; the team trial is on. */
class FeatureToggleHelper {
    fun isTeamTrialEnabled(): Boolean = true
}
