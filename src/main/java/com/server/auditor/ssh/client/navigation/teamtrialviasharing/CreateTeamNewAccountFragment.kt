/*
 * Collects the team name, email and password for a team created together with a new account, and
 * hands them to the shared flow presenter only after the password clears two checks. Every
 * password edit runs a strength estimate through HibpCheckInteractor. Its onPasswordValid and
 * onPasswordInvalid callbacks set passwordValid, which, with a non-blank name and email, decides
 * whether Create is enabled. Create then runs the breach check, and its outcome callback either
 * shows the warning or calls proceed, which stores the values on the presenter before onSubmit.
 * Both checks go through check, so at most one runs at a time.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.interactor.HibpCheckInteractor
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * No account yet: the team's name, and the email and password of the account to create. The
 * password is judged as at sign-up: a weak one keeps Create disabled, and Create first checks it
 * against the breaches and refuses a breached one.
 */
class CreateTeamNewAccountFragment : Fragment(R.layout.team_trial_via_sharing_create_team_new_account_layout),
    HibpCheckInteractor.HibpListener {

    private lateinit var navigationPresenter: NavigationPresenter
    /**
     * The fragment itself is the listener, so every result arrives as one of the callbacks below.
     */
    private val hibpInteractor = HibpCheckInteractor(this, Dispatchers.IO)
    /** Estimate and breach check share one job: a new edit cancels a check that still runs. */
    private var checkJob: Job? = null
    /**
     * False until an estimate reports a valid password, so Create stays off on a fresh screen even
     * with name and email filled in.
     */
    private var passwordValid = false

    /**
     * Each of these looks the view up again on every use and throws once the fragment has no view.
     */
    private val teamName get() = requireView().findViewById<EditText>(R.id.team_name)
    private val email get() = requireView().findViewById<EditText>(R.id.email)
    private val password get() = requireView().findViewById<EditText>(R.id.password)
    private val submit get() = requireView().findViewById<View>(R.id.create_team_button)
    private val warning get() = requireView().findViewById<TextView>(R.id.password_strength_warning)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navigationPresenter = ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter::class.java)
        teamName.doAfterTextChanged { updateSubmit() }
        email.doAfterTextChanged { updateSubmit() }
        password.doAfterTextChanged {
            warning.visibility = View.GONE
            check { hibpInteractor.estimateStrength(it.toString(), listOf(email.text.toString())) }
        }
        submit.setOnClickListener {
            // Off while the breach check runs. After a breached password it stays off until
            // updateSubmit runs again on the next edit of any field.
            submit.isEnabled = false
            check { hibpInteractor.checkPassword(password.text.toString()) }
        }
        view.findViewById<View>(R.id.hibp_info).setOnClickListener { navigationPresenter.onError() }
        view.findViewById<View>(R.id.back_button).setOnClickListener { navigationPresenter.onBack() }
    }

    private fun check(block: suspend () -> Unit) {
        checkJob?.cancel()
        // Launched in the view's lifecycle scope, so a check still running when the view is
        // destroyed is cancelled with it.
        checkJob = viewLifecycleOwner.lifecycleScope.launch { block() }
    }

    private fun updateSubmit() {
        submit.isEnabled = passwordValid && !teamName.text.isNullOrBlank() && !email.text.isNullOrBlank()
    }

    private fun showWarning(text: String) {
        warning.text = text
        warning.visibility = View.VISIBLE
    }

    /** The password passed: on to the team's creation with the new account. */
    private fun proceed() {
        navigationPresenter.setEmail(email.text.toString().trim())
        // The password goes over exactly as typed, while email and team name are trimmed, so
        // spaces in a password count.
        navigationPresenter.setPassword(password.text.toString())
        navigationPresenter.setTeamName(teamName.text.toString().trim())
        navigationPresenter.onSubmit()
    }

    override fun onPasswordStrengthChanged(strength: Strength) {
        requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar).setStrength(strength)
    }

    override fun onPasswordValid() {
        passwordValid = true
        updateSubmit()
    }

    override fun onPasswordInvalid() {
        passwordValid = false
        updateSubmit()
    }

    override fun onPasswordPwned(warning: String) = showWarning(warning)

    override fun onPasswordNotPwned() = proceed()

    /** As at sign-up, a check that could not be made doesn't stop the user. */
    override fun onHibpCheckFailed() {
        showWarning(getString(R.string.hibp_checking_something_went_wrong))
        proceed()
    }

    override fun onHibpCheckStarted() = Unit

    override fun onHibpCheckFinished() = Unit

    override fun onHibpCheckAvailable() = Unit

    override fun onPasswordStrong() = Unit

    override fun onPasswordWeak() = Unit

    override fun onPasswordSuggestions(suggestion: List<String>) = Unit
}
