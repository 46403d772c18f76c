/*
 * Binds the login form's widgets to the LoginPresenter that is shared through the activity's
 * LoginRegistrationViewModel. Once its view exists, the fragment attaches itself, and the
 * presenter drives the form through the LoginView methods. The init methods wire text watchers and
 * clicks, and the rest change text, visibility and enabled state. Every edit or click goes
 * straight back to the presenter, and widgets are looked up afresh on each access, so all of them
 * need a live view.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRegistrationViewModel

/** The login form: email and password, and the errors of the last try. */
class LoginFragment : Fragment(), LoginPresenter.LoginView {

    private lateinit var presenter: LoginPresenter

    /**
     * Each access looks the widget up again in the current view. requireView throws when there is
     * no view, so these getters only work between onViewCreated and onDestroyView.
     */
    private val email get() = requireView().findViewById<EditText>(R.id.email)
    private val password get() = requireView().findViewById<EditText>(R.id.password)
    private val actionButton get() = requireView().findViewById<Button>(R.id.login_button)
    private val error get() = requireView().findViewById<TextView>(R.id.login_error)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is scoped to the activity, so this form shares one instance with the other
        // login fragments of the same activity. It is assigned before attaching because every
        // listener set up later reads it.
        presenter = ViewModelProvider(requireActivity()).get(LoginRegistrationViewModel::class.java)
        presenter.attachLoginView(this)
    }

    override fun initTitle() = setTitle(getString(R.string.log_in))

    override fun initEmailField() {
        // The email is trimmed before it reaches the presenter, while the password is passed on
        // exactly as typed, spaces included.
        email.doAfterTextChanged { presenter.onEmailChanged(it.toString().trim()) }
    }

    /** The presenter keeps the password as the user types it. */
    override fun initPasswordField() {
        password.doAfterTextChanged { presenter.onPasswordRegistrationFieldEdit(it.toString()) }
    }

    override fun initForgotPasswordButton() {
        requireView().findViewById<View>(R.id.forgot_password_button).setOnClickListener { presenter.onForgotPasswordClick() }
    }

    override fun initActionButton() {
        actionButton.setOnClickListener {
            // The last try's error is hidden before the new try, so only the answer to this one
            // can appear.
            error.visibility = View.GONE
            presenter.onLoginClick()
        }
    }

    override fun initSsoButton() {
        requireView().findViewById<View>(R.id.google_sign_in_button).setOnClickListener { presenter.onGoogleSignInClick() }
    }

    // The form has no sign-up link and no footer: new users start from the welcome screen.
    override fun initSignUpLink() {}

    override fun initFooter() {}

    /**
     * Focus goes to the email field only when that field is shown and still empty. Otherwise, for
     * example after setEmail prefilled it or hideEmailField removed it, focus goes to the
     * password.
     */
    override fun requestInputFocus() {
        (if (email.visibility == View.VISIBLE && email.text.isEmpty()) email else password).requestFocus()
    }

    override fun showGoogleSignInButton() {
        requireView().findViewById<View>(R.id.google_sign_in_button).visibility = View.VISIBLE
    }

    override fun hideGoogleSignInButton() {
        requireView().findViewById<View>(R.id.google_sign_in_button).visibility = View.GONE
    }

    override fun setEmail(email: String) = this.email.setText(email)

    override fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.login_title).text = title
    }

    override fun setSubtitle(subtitle: String) {
        requireView().findViewById<TextView>(R.id.login_subtitle).apply {
            text = subtitle
            visibility = View.VISIBLE
        }
    }

    override fun setActionButtonText(text: String) {
        actionButton.text = text
    }

    override fun hideEmailField() {
        email.visibility = View.GONE
    }

    /** Both fields must hold something; an empty one is marked. */
    override fun isFormValid(): Boolean {
        // Hidden fields are skipped and whitespace counts as empty. With the email hidden and the
        // password "  ", only the password is marked and false is returned.
        val fields = listOf(email, password).filter { it.visibility == View.VISIBLE && it.text.isBlank() }
        fields.forEach { it.error = getString(R.string.required_field) }
        return fields.isEmpty()
    }

    override fun enableForm() = setFormEnabled(true)

    override fun disableForm() = setFormEnabled(false)

    override fun showError(error: String) {
        this.error.text = error
        this.error.visibility = View.VISIBLE
    }

    override fun showErrorDialog(error: String) {
        AlertDialog.Builder(requireContext()).setMessage(error).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * A missing code is shown as 0.
     */
    override fun showErrorCode(code: Int?) = showError(getString(R.string.login_error_code, code ?: 0))

    override fun showMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    /**
     * Turns email, password and the login button on or off together for enableForm and
     * disableForm.
     */
    private fun setFormEnabled(enabled: Boolean) {
        listOf(email, password, actionButton).forEach { it.isEnabled = enabled }
    }
}
