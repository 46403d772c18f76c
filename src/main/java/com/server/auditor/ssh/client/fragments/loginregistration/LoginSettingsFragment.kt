/*
 * Shows the sync settings step of a first login and passes its choices to the activity-scoped
 * LoginPresenter. On view creation it attaches itself as the SyncView and only then asks the
 * presenter to check encryption, so the presenter already holds this view when the answer comes.
 * The learn-more link bypasses the presenter and calls LoginActivity directly.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRegistrationViewModel

/**
 * The first login's sync settings: whether keys and passwords are synced too, then continue. The
 * account's encryption state is asked for on the way in.
 */
class LoginSettingsFragment : Fragment(), LoginPresenter.SyncView {

    private lateinit var presenter: LoginPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_settings_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)
        // The cast requires LoginActivity as the host; any other activity makes the click throw
        // ClassCastException.
        view.findViewById<View>(R.id.learn_more_about_encryption).setOnClickListener {
            (requireActivity() as LoginActivity).openEncryptionLearnMore()
        }
        presenter.attachSyncSettingsView(this)
        presenter.onCheckEncryptionState()
    }

    /** The presenter turns the sync on when this view attaches. */
    override fun initSyncSwitch() {
        val switch = requireView().findViewById<CompoundButton>(R.id.sync_keys_and_passwords)
        // The switch is checked before its listener is set, so this initial state is not sent to
        // the presenter as a user change.
        switch.isChecked = true
        switch.setOnCheckedChangeListener { _, checked -> presenter.onSwitchSyncKeysAndPasswords(checked) }
    }

    override fun initContinueButton() {
        requireView().findViewById<View>(R.id.continue_button).setOnClickListener { presenter.onLoginContinue() }
    }
}
