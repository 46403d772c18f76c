/*
 * A welcome screen whose two buttons only forward clicks to the LoginPresenter. It implements no
 * view interface, so the presenter never calls back into it.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRegistrationViewModel

/** The welcome screen: log in, or close. */
class LoginHostFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_host_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter comes from the activity's ViewModelProvider, so these clicks reach the
        // same presenter that the login and sign-up fragments attach to.
        val presenter: LoginPresenter = ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)
        view.findViewById<View>(R.id.sign_in_button).setOnClickListener { presenter.onSignInClick() }
        view.findViewById<View>(R.id.close_button).setOnClickListener { presenter.onCloseClick() }
    }
}
