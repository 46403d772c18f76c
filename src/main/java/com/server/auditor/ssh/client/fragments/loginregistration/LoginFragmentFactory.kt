package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.fragment.app.Fragment

/**
 * The first screen of a new user: the welcome screen, from which the login form is reached (the
 * sign-up form comes with registration).
 */
object LoginFragmentFactory {
    @JvmStatic
    fun create(): Fragment = LoginHostFragment()
}
