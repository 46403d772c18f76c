package com.server.auditor.ssh.client.onboarding

/**
 * Stand-in for the remote-config service that hands out the welcome screens' variant (it can't be
 * had here): the variant is the one that the system property [VARIANT] names, else "control".
 * "newWelcomeWithGoogle" shows the Google sign-in button.
 */
object OnboardingExperiment {
    const val VARIANT = "app.welcome.variant"

    @JvmStatic
    fun getWelcomeVariant(): String = System.getProperty(VARIANT, "control")
}
