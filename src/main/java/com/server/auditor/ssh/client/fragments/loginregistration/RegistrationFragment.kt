/*
 * Binds the sign-up form to the activity-scoped LoginPresenter as its RegistrationView. After
 * attachRegistrationView, the init methods wire listeners and the other view methods show
 * strength, suggestions, breach results and errors as the presenter decides. Each password edit
 * clears the old breach result before the presenter sees the new text. passwordValid keeps the
 * submit button's last verdict across enableForm and disableForm.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRegistrationViewModel
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

/** The sign-up form: email and a new password, its strength and breach check. */
class RegistrationFragment : Fragment(), LoginPresenter.RegistrationView {

    private lateinit var presenter: LoginPresenter
    /** Submit is allowed only while the presenter finds the password valid. */
    private var passwordValid = false

    /**
     * These widgets are looked up through requireView on every access, so they work only while the
     * view exists, and a call after onDestroyView throws.
     */
    private val email get() = requireView().findViewById<EditText>(R.id.email)
    private val password get() = requireView().findViewById<EditText>(R.id.password)
    private val submit get() = requireView().findViewById<Button>(R.id.sign_up_button)
    private val warning get() = requireView().findViewById<TextView>(R.id.password_strength_warning)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.registration_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)
        // The presenter is set first because every listener wired by the init methods calls it.
        presenter.attachRegistrationView(this)
    }

    override fun initTitle() = setTitle(getString(R.string.sign_up))

    override fun initEmailField() {
        email.doAfterTextChanged { presenter.onEmailChanged(it.toString().trim()) }
    }

    override fun initPasswordField() {
        password.doAfterTextChanged {
            // A breach result belongs to the password it was checked for, so it is hidden on every
            // edit before the presenter receives the new text.
            hidePwnedWarning()
            presenter.onPasswordRegistrationFieldEdit(it.toString())
        }
    }

    override fun setEmail(email: String) = this.email.setText(email)

    override fun setPasswordHint(hint: String) {
        requireView().findViewById<TextView>(R.id.password_hint).text = hint
    }

    override fun initPasswordStrengthIndicator() {
        // Passes no strength to the bar until showPasswordStrength supplies one.
        requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar).setStrength(null)
    }

    override fun initHibpCheck() {
        requireView().findViewById<View>(R.id.check_password_hibp_events).setOnClickListener { presenter.onHibpCheckClick() }
    }

    override fun initPasswordSuggestions() {
        hideFirstSuggestion()
        hideSecondSuggestion()
    }

    override fun showGoogleSignInButton() = show(R.id.google_sign_in_button, true)

    override fun hideGoogleSignInButton() = show(R.id.google_sign_in_button, false)

    override fun initSsoButton() {
        requireView().findViewById<View>(R.id.google_sign_in_button).setOnClickListener { presenter.onGoogleSignInClick() }
    }

    override fun initActionButton() {
        submit.setOnClickListener {
            // The previous error is hidden first, so an old message never stands beside a new
            // answer.
            show(R.id.registration_error, false)
            presenter.onRegistrationSubmit()
        }
    }

    override fun initFooter() {
        requireView().findViewById<View>(R.id.sign_in_link).setOnClickListener { presenter.onSignInClick() }
    }

    /**
     * Focus goes to the email only when it is shown and empty. For example, an email prefilled by
     * setEmail sends focus to the password.
     */
    override fun requestInputFocus() {
        (if (email.visibility == View.VISIBLE && email.text.isEmpty()) email else password).requestFocus()
    }

    override fun showHibpProgress() = show(R.id.hibp_checking_progress, true)

    override fun hideHibpProgress() = show(R.id.hibp_checking_progress, false)

    override fun showHibpCheckButton() = show(R.id.check_password_hibp_events, true)

    override fun showPwnedWarning(warning: String) {
        this.warning.text = warning
        this.warning.visibility = View.VISIBLE
    }

    override fun hidePwnedWarning() {
        warning.visibility = View.GONE
    }

    override fun showPasswordNotPwned() = showPwnedWarning(getString(R.string.password_is_not_pwned_message))

    override fun showFirstSuggestion(suggestion: String) = showText(R.id.password_strength_suggestion1, suggestion)

    override fun hideFirstSuggestion() = show(R.id.password_strength_suggestion1, false)

    override fun showSecondSuggestion(suggestion: String) = showText(R.id.password_strength_suggestion2, suggestion)

    override fun hideSecondSuggestion() = show(R.id.password_strength_suggestion2, false)

    override fun showPasswordStrength(strength: Strength) {
        requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar).setStrength(strength)
    }

    override fun showStrongPasswordState() {}

    /** A weak password is not worth a breach check. */
    override fun showWeakPasswordState() = show(R.id.check_password_hibp_events, false)

    override fun enableSubmitButton() {
        // Remembered so that enableForm can restore the button as the presenter last set it.
        passwordValid = true
        submit.isEnabled = true
    }

    override fun disableSubmitButton() {
        passwordValid = false
        submit.isEnabled = false
    }

    override fun enableForm() {
        email.isEnabled = true
        password.isEnabled = true
        // Submit follows passwordValid instead of simply turning on. After an unlock, the button
        // stays off while the password is still invalid.
        submit.isEnabled = passwordValid
    }

    override fun disableForm() {
        // Locks submit as well but leaves passwordValid untouched, so the earlier verdict survives
        // the lock.
        listOf(email, password, submit).forEach { it.isEnabled = false }
    }

    /** The new account has no encrypted data: on to the login with its email. */
    override fun proceedWithoutEncryption() = presenter.onLoginScreenRequested()

    override fun showError(error: String) = showText(R.id.registration_error, error)

    override fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.registration_title).text = title
    }

    override fun setSubtitle(subtitle: String) = showText(R.id.registration_subtitle, subtitle)

    override fun setSubmitButtonText(text: String) {
        submit.text = text
    }

    override fun hidePasswordHint() = show(R.id.password_hint, false)

    override fun hidePasswordStrengthIndicator() = show(R.id.password_strength_bar, false)

    override fun hideEmailField() {
        email.visibility = View.GONE
    }

    private fun show(id: Int, visible: Boolean) {
        // GONE rather than INVISIBLE, so hidden rows take no space in the form.
        requireView().findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showText(id: Int, text: String) {
        // Sets the text and makes the view visible in one step; hiding it again goes through
        // show(id, false).
        requireView().findViewById<TextView>(id).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }
}
