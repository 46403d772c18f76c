package com.server.auditor.ssh.client.onboarding

/**
 * The variant of the welcome screens that this install shows. Variants are handed out by a
 * remote-config service that this build has none of, so every install gets the control variant.
 */
object OnboardingExperiment {
    @JvmStatic
    fun getWelcomeVariant(): String = "control"
}
