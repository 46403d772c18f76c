/*
 * Gives Java and Kotlin callers the first login fragment; @JvmStatic makes create() a static
 * method.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.fragment.app.Fragment

/** The first screen of a new user: the sign-up form, from which the login form is reached. */
object LoginFragmentFactory {
    @JvmStatic
    fun create(): Fragment = RegistrationFragment()
}
