/*
 * Declares the contract between the login and registration presenter and its views. The activity
 * attaches as LoginView2 together with its launching intent. Each hosted form (login,
 * registration, sync settings) attaches through its own attach method and leaves through
 * detachFormViews. User actions arrive as on... calls, and the presenter answers by calling back
 * into whichever view is attached.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.nulabinc.zxcvbn.Strength

/**
 * The login and registration screen's logic (LoginRegistrationViewModel), and the views that it
 * drives: the activity (LoginView2) and the form that it hosts at a time.
 */
interface LoginPresenter {
    fun attachMainView(view: LoginView2, intent: Intent?)
    fun onEmailChanged(email: String)
    /**
     * Login and registration forms attach through separate methods, so the presenter can tell
     * which form it is talking to.
     */
    fun attachLoginView(view: LoginView)
    fun attachRegistrationView(view: RegistrationView)
    fun attachSyncSettingsView(view: SyncView)
    fun onSwitchSyncKeysAndPasswords(setting: Boolean)
    /**
     * Takes the common LoginViewBinder type, so any form view handed here must implement it as
     * well.
     */
    fun detachFormViews(view: LoginViewBinder)
    fun onHibpCheckClick()
    /**
     * Carries the plain password on each edit of the registration password field.
     */
    fun onPasswordRegistrationFieldEdit(plainPassword: String)
    fun onRegistrationSubmit()
    fun onForgotPasswordClick()
    fun onLoginContinue()
    fun onCloseClick()
    fun onLoginScreenRequested()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onGoogleSignInClick()
    fun onCheckEncryptionState()
    fun onSignInClick()
    fun onBackClick()
    fun onCancelClick()
    fun onLoginClick()
    fun onTwoFactorCodeSubmit(code: String?)
    fun onResetPasswordSubmit(email: String)

    /** The activity; Google sign-in needs it to be one. */
    interface LoginView2 {
        fun showProgress()
        fun hideProgress()
        fun enableInput()
        fun disableInput()
        fun hideKeyboard()
        fun finishWithResult(resultCode: Int)
        fun showErrorMessage(message: String)
        fun showLoginScreen()
        fun showRegistrationScreen()
        fun showWelcomeScreen()
        fun showResetPasswordScreen()
        fun showSyncSettingsScreen()
        fun showTwoFactorCodeInput()
        fun showTwoFactorError(error: String?)
        fun launchIntentForResult(intent: Intent, requestCode: Int)
    }

    interface LoginView {
        fun initTitle()
        fun initEmailField()
        fun initPasswordField()
        fun initForgotPasswordButton()
        fun initActionButton()
        fun initSsoButton()
        fun initSignUpLink()
        fun initFooter()
        fun requestInputFocus()
        fun showGoogleSignInButton()
        fun hideGoogleSignInButton()
        fun setEmail(email: String)
        fun setTitle(title: String)
        fun setSubtitle(subtitle: String)
        fun setActionButtonText(text: String)
        fun hideEmailField()
        /**
         * Lets the presenter ask the form whether its input passes the form's own checks before
         * acting on it.
         */
        fun isFormValid(): Boolean
        fun enableForm()
        fun disableForm()
        fun showError(error: String)
        fun showErrorDialog(error: String)
        /**
         * The code is nullable, so a view must cope with an error that has no code.
         */
        fun showErrorCode(code: Int?)
        fun showMessage(message: String)
    }

    interface RegistrationView {
        fun initTitle()
        fun initEmailField()
        fun initPasswordField()
        fun setEmail(email: String)
        fun setPasswordHint(hint: String)
        fun initPasswordStrengthIndicator()
        fun initHibpCheck()
        fun initPasswordSuggestions()
        fun showGoogleSignInButton()
        fun hideGoogleSignInButton()
        fun initSsoButton()
        fun initActionButton()
        fun initFooter()
        fun requestInputFocus()
        fun showHibpProgress()
        fun hideHibpProgress()
        fun showHibpCheckButton()
        fun showPwnedWarning(warning: String)
        fun hidePwnedWarning()
        fun showPasswordNotPwned()
        /**
         * Two suggestion slots, each shown or hidden on its own, so a view must handle one
         * suggestion or two.
         */
        fun showFirstSuggestion(suggestion: String)
        fun hideFirstSuggestion()
        fun showSecondSuggestion(suggestion: String)
        fun hideSecondSuggestion()
        /**
         * Takes the zxcvbn Strength estimate directly, leaving the view to render it.
         */
        fun showPasswordStrength(strength: Strength)
        fun showStrongPasswordState()
        fun showWeakPasswordState()
        fun enableSubmitButton()
        fun disableSubmitButton()
        fun enableForm()
        fun disableForm()
        fun proceedWithoutEncryption()
        fun showError(error: String)
        fun setTitle(title: String)
        fun setSubtitle(subtitle: String)
        fun setSubmitButtonText(text: String)
        fun hidePasswordHint()
        fun hidePasswordStrengthIndicator()
        fun hideEmailField()
    }

    /** The first-login step: whether keys and passwords are synced too. */
    interface SyncView {
        fun initSyncSwitch()
        fun initContinueButton()
    }

    /**
     * The single method shared by the form views that detachFormViews accepts.
     */
    interface LoginViewBinder {
        fun initView()
    }
}
