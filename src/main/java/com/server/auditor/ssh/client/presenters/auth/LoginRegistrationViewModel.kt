/*
 * Runs the login, registration, trial registration, Google sign-in and sync-settings screens,
 * acting as their presenter and as the callback target of the interactors it builds.
 * attachMainView must run first: it sets mainView, loads the saved login and password, reads the
 * intent extras and picks the first screen, after which the login, registration and sync views
 * attach and detach as the user moves between forms. User input is kept in the email and
 * passwordBytes fields, and each submit launches an interactor call in viewModelScope. The
 * interactors answer through the overridden callbacks, which toggle progress and form state on the
 * attached view, keep the login response in authResponse, save the API key, and end by starting
 * sync and finishing with a result code.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity
import com.server.auditor.ssh.client.app.interactor.HibpCheckInteractor
import com.server.auditor.ssh.client.app.interactor.HibpCheckInteractor.HibpListener
import com.server.auditor.ssh.client.app.login.RemoteLoginClient
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.SecurityInfoProvider
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.api.RegistrationApiService
import com.server.auditor.ssh.client.data.api.ResetPasswordApiService
import com.server.auditor.ssh.client.data.api.TrialApiService
import com.server.auditor.ssh.client.data.device.DeviceInfoProvider
import com.server.auditor.ssh.client.data.device.DeviceKeyManager
import com.server.auditor.ssh.client.data.local.LocalDataSource
import com.server.auditor.ssh.client.data.sso.SsoApiService
import com.server.auditor.ssh.client.data.storage.KeyValueCryptoStore
import com.server.auditor.ssh.client.data.storage.SecureStore
import com.server.auditor.ssh.client.data.sync.SyncStateRepository
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.interactors.auth.AuthInteractor
import com.server.auditor.ssh.client.interactors.auth.AuthInteractor.AuthCallbacks
import com.server.auditor.ssh.client.interactors.auth.AuthInteractor.LoginCredentials
import com.server.auditor.ssh.client.interactors.auth.RegistrationInteractor
import com.server.auditor.ssh.client.interactors.auth.RegistrationInteractor.RegistrationListener
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor.ResetPasswordListener
import com.server.auditor.ssh.client.interactors.auth.TrialRegistrationInteractor
import com.server.auditor.ssh.client.interactors.auth.TrialRegistrationInteractor.TrialRegistrationListener
import com.server.auditor.ssh.client.keystorage.ApiKeySaver
import com.server.auditor.ssh.client.settings.SyncIdentitiesSetting
import com.server.auditor.ssh.client.interactors.relogin.SsoLoginInteractor
import com.server.auditor.ssh.client.interactors.session.SessionInteractor
import com.server.auditor.ssh.client.interactors.sso.SsoInteractor
import com.server.auditor.ssh.client.interactors.sso.SsoInteractor.SsoListener
import com.server.auditor.ssh.client.interactors.sync.SyncInteractor
import com.server.auditor.ssh.client.interactors.syncsettings.SyncSettingsInteractor
import com.server.auditor.ssh.client.interactors.syncsettings.SyncSettingsInteractor.SyncSettingsListener
import com.server.auditor.ssh.client.onboarding.OnboardingExperiment
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter.LoginView
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter.LoginView2
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter.LoginViewBinder
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter.RegistrationView
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter.SyncView
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.ConnectivityChecker
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Several methods copy a field into a same-named local, as in val email = email, before launching
 * a coroutine, so the launched call uses the value at the moment of submit even if the field
 * changes later; the suppression silences the shadowing warnings this causes.
 */
@Suppress("NAME_SHADOWING")
class LoginRegistrationViewModel : ViewModel(), LoginPresenter,
    AuthCallbacks,
    ApiKeySaver.Callback,
    ResetPasswordListener,
    HibpListener,
    RegistrationListener,
    TrialRegistrationListener,
    SyncSettingsListener,
    SsoListener {
    /**
     * Built from the IO dispatcher and the shared database adapters; in this class it is only
     * handed to the login interactor.
     */
    private val localDataSource: LocalDataSource = LocalDataSource(
        Dispatchers.IO,
        SAFactory.getInstance().groupDBAdapter,
        SAFactory.getInstance().hostDBAdapter,
        SAFactory.getInstance().knownHostsDBAdapter,
        SAFactory.getInstance().pfRulesDBAdapter,
        SAFactory.getInstance().sshConfigDBAdapter,
        SAFactory.getInstance().identityDBAdapter,
        SAFactory.getInstance().sshKeyDBAdapter,
        SAFactory.getInstance().tagDBAdapter,
        SAFactory.getInstance().tagHostDBAdapter,
        SAFactory.getInstance().telnetConfigDBAdapter,
        SAFactory.getInstance().lastConnectionDBAdapter
    )
    /**
     * keyValueStore and secureStore wrap the same sensitive repository: their load results become
     * savedLogin and savedPassword in attachMainView, and both stores are also passed to the
     * registration interactor.
     */
    private val keyValueStore =
        KeyValueCryptoStore(TermiusStorage.getInstance().sensitiveKeyValueRepository)
    private val secureStore = SecureStore(TermiusStorage.getInstance().sensitiveKeyValueRepository)
    /**
     * Used only in handleFirebaseUser, where a Google id token and email are passed to
     * loginWithGoogle.
     */
    private val ssoInteractor: SsoInteractor = SsoInteractor(
        SsoApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ),
        this
    )
    /**
     * Shared by startLogin, startLoginAfterRegistration and onLegacyLoginRequired; its outcome
     * comes back through the login callbacks of this object.
     */
    private val loginInteractor = AuthInteractor(
        RemoteLoginClient(),
        AuthApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ),
        localDataSource,
        ClientInfoProvider(),
        SecurityInfoProvider(),
        DeviceKeyManager(MobileDeviceHelper(), TermiusStorage.getInstance().keyValueStorage),
        this
    )
    /**
     * Called from continueLogin with the API key, email and decoded password; its result reaches
     * this object through the callbacks it was given.
     */
    private val encryptionKeyInteractor =
        ApiKeySaver(TermiusStorage.getInstance().keyValueStorage, this)
    /**
     * Its closeAllSessions runs in onAuthorizationCompleted, just before the screen finishes.
     */
    private val sessionInteractor = SessionInteractor(SessionManager.getInstance())
    private val resetPasswordInteractor =
        ResetPasswordInteractor(
            ResetPasswordApiService(
                AppState.apiClientFactory,
                AppState.dispatcher
            ), this
        )
    /**
     * Both estimateStrength and checkPassword on this interactor run inside hibpCheckJob, so
     * starting one cancels the other.
     */
    private val hibpInteractor = HibpCheckInteractor(
        this,
        AppState.dispatcher
    )
    private val registrationInteractor = RegistrationInteractor(
        RegistrationApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ), keyValueStore, secureStore,
        DeviceInfoProvider(TermiusApplication.getTermiusAppContext() as Application),
        AvoAnalytics.getInstance(), this
    )
    private val trialRegistrationInteractor = TrialRegistrationInteractor(
        TrialApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ), AvoAnalytics.getInstance(), this
    )
    /**
     * Only checkEncryptionState is called on it, with the API key from the stored login response.
     */
    private val syncSettingsInteractor = SyncSettingsInteractor(
        SyncStateRepository(
            AppState.apiClientFactory,
            AppState.dispatcher
        ), this
    )
    /**
     * Written by onSwitchSyncKeysAndPasswords, which attachSyncSettingsView calls with true before
     * the switch is set up.
     */
    private val syncIdentitiesSetting: SyncIdentitiesSetting =
        SyncIdentitiesSetting(TermiusStorage.getInstance().sensitiveKeyValueRepository)
    private val syncInteractor = SyncInteractor(SAFactory.getInstance().syncServiceHelper)
    /**
     * Its login runs from processIntentAction when stored credentials exist.
     */
    private val ssoLoginInteractor: SsoLoginInteractor =
        SsoLoginInteractor(SAFactory.getInstance().syncServiceHelper)
    /**
     * The init block runs after the properties above it are built; the lambda reads mainView only
     * when invoked, so attachMainView must have run before the saved-credentials login completes.
     */
    init {
        // the saved credentials' login ends the screen as a login does
        ssoLoginInteractor.onLoggedIn = { mainView.finishWithResult(1) }
    }
    /**
     * Assigned in attachMainView; every method that touches it requires that call to have happened
     * first.
     */
    private lateinit var mainView: LoginView2
    /**
     * Non-null only between attachLoginView and the next detach, sync-settings attach or
     * onCleared; login callbacks update the form through it and do nothing to the form when it is
     * null.
     */
    private var loginView: LoginView? = null
    /**
     * Set by attachRegistrationView and cleared by attachLoginView, attachSyncSettingsView,
     * detachFormViews and onCleared; all registration and HIBP callbacks reach the form only
     * through it.
     */
    private var registrationView: RegistrationView? = null
    /**
     * The intent action read in attachMainView; processIntentAction compares it with the login and
     * trial-registration actions.
     */
    private var action: String? = null
    private var savedLogin: String? = null
    private var savedPassword: String? = null
    /**
     * Set only when the intent carries the SSO email extra; it switches both forms to their
     * encryption-password layout and is passed to the trial registration.
     */
    private var hasSsoEmail: Boolean = false
    private var isPasswordValid = false
    /**
     * Set only by processIntentAction for the trial action; it routes onRegistrationSubmit to the
     * trial path, is passed to startSync and selects result 3 instead of 1 on completion.
     */
    private var isTrialRegistration: Boolean = false
    /**
     * Remains null unless mainView is an Activity, in which case onGoogleSignInClick does nothing.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * One job shared by the strength estimate and the HIBP check; each new launch cancels the
     * previous job first.
     */
    private var hibpCheckJob: Job? = null
    /**
     * Written by onLoginSuccess and onFirstLoginSuccess and read by onLoginContinue,
     * onPasswordChangeRequired and onCheckEncryptionState, each of which does nothing with it
     * while it is null.
     */
    private var authResponse: AuthResponseModel? = null

    // Password is kept Base64-encoded
    private var passwordBytes: ByteArray = ByteArray(0)
    /**
     * Set by onEmailChanged and by the SSO email extra; feeds the login credentials, both
     * registrations, the analytics identity and the strength estimate.
     */
    private var email: String = ""
    /**
     * Defaults to 109 and may be replaced from the FUTURE_TYPE extra; continueTrialRegistration
     * treats only 117 as premium.
     */
    private var futureType = 109

    /**
     * mainView is assigned before setupGoogleSignIn and processIntentAction because both call it,
     * and the saved login and password are loaded before processIntentAction checks them.
     */
    override fun attachMainView(view: LoginView2, intent: Intent?) {
        mainView = view
        setupGoogleSignIn()
        savedLogin = keyValueStore.load()
        savedPassword = secureStore.load()
        intent?.let {
            action = intent.action
            // getIntExtra gets the same 109 default, so an intent without the extra leaves
            // futureType at 109.
            if (intent.hasExtra(FUTURE_TYPE)) futureType = intent.getIntExtra(FUTURE_TYPE, 109)
            if (intent.hasExtra(SSO_EMAIL)) {
                // A null extra becomes the empty string, yet hasSsoEmail is still set because only
                // the presence of the key is checked.
                email = intent.getStringExtra(SSO_EMAIL).orEmpty()
                hasSsoEmail = true
            }
        }
        processIntentAction()
    }

    override fun onEmailChanged(email: String) {
        this.email = email
    }

    /**
     * registrationView is cleared first so registration callbacks arriving later no longer reach a
     * hidden form.
     */
    override fun attachLoginView(view: LoginView) {
        registrationView = null
        loginView = view
        view.initTitle()
        view.initEmailField()
        view.initPasswordField()
        view.initForgotPasswordButton()
        // The Google button is shown only for the exact welcome variant string; any other value
        // hides it.
        if (OnboardingExperiment.getWelcomeVariant() == "newWelcomeWithGoogle") {
            view.showGoogleSignInButton()
        } else {
            view.hideGoogleSignInButton()
        }
        // setupUnlockView works through loginView, so it must come after the assignment above;
        // with an SSO email the form asks for the encryption password and hides the email field,
        // otherwise the current email is prefilled.
        if (hasSsoEmail) {
            setupUnlockView(email)
        } else {
            view.setEmail(email)
        }
        view.initActionButton()
        view.initSsoButton()
        view.initSignUpLink()
        view.initFooter()
        view.requestInputFocus()
    }

    override fun attachRegistrationView(view: RegistrationView) {
        registrationView = view
        view.initTitle()
        view.initEmailField()
        view.initPasswordField()
        // An empty email leaves the field untouched rather than writing an empty value into it.
        val email = email
        if (!TextUtils.isEmpty(email)) {
            view.setEmail(email)
        }
        view.setPasswordHint(
            TermiusApplication.getTermiusAppContext().getString(R.string.set_password_hint)
        )
        view.initPasswordStrengthIndicator()
        view.initHibpCheck()
        view.initPasswordSuggestions()
        if (OnboardingExperiment.getWelcomeVariant() == "newWelcomeWithGoogle") {
            view.showGoogleSignInButton()
        } else {
            view.hideGoogleSignInButton()
        }
        // With an SSO email the form is switched to setting an encryption password, which hides
        // the hint, strength indicator, Google button and email field initialised just above.
        if (hasSsoEmail) {
            setupSetEncryptionView(email)
        }
        view.initSsoButton()
        view.initActionButton()
        view.initFooter()
        view.requestInputFocus()
    }

    /**
     * Both form views are cleared, so login and registration callbacks after this point only
     * affect mainView; sync of keys and passwords is turned on before the switch is set up.
     */
    override fun attachSyncSettingsView(view: SyncView) {
        loginView = null
        registrationView = null
        onSwitchSyncKeysAndPasswords(true)
        view.initSyncSwitch()
        view.initContinueButton()
    }

    /**
     * The setting is written in a launched coroutine, and the caller does not wait for it to
     * finish.
     */
    override fun onSwitchSyncKeysAndPasswords(setting: Boolean) {
        viewModelScope.launch {
            syncIdentitiesSetting.setSyncIdentitiesEnabled(setting)
        }
    }

    /**
     * Both form references are cleared before the binder rebuilds its view, so callbacks during
     * the rebuild reach no form.
     */
    override fun detachFormViews(view: LoginViewBinder) {
        loginView = null
        registrationView = null
        view.initView()
    }

    /**
     * isPasswordValid drives the registration submit button: disabled while the password is invalid.
     */
    override fun onPasswordInvalid() {
        isPasswordValid = false
        updateSubmitButton()
    }

    override fun onPasswordValid() {
        isPasswordValid = true
        updateSubmitButton()
    }

    override fun onHibpCheckStarted() {
        registrationView?.showHibpProgress()
    }

    /**
     * Any running strength estimate or check is cancelled, and the stored Base64 text is decoded
     * back to the plain password, so stored "YWJj\n" is checked as "abc"; onHibpCheckStarted shows
     * the progress again.
     */
    override fun onHibpCheckClick() {
        registrationView?.hideHibpProgress()
        hibpCheckJob?.cancel()
        hibpCheckJob = viewModelScope.launch {
            hibpInteractor.checkPassword(String(Base64.decode(passwordBytes, Base64.DEFAULT)))
        }
    }

    override fun onPasswordRegistrationFieldEdit(plainPassword: String) {
        // Stores the Base64 text of the password's bytes, not the bytes themselves. With
        // Base64.DEFAULT a trailing newline is added, so "abc" is kept as the bytes of "YWJj\n".
        // The shared job is cancelled first, so only the estimate for the latest edit keeps running.
        passwordBytes = Base64.encode(plainPassword.toByteArray(), Base64.DEFAULT)
        hibpCheckJob?.cancel()
        hibpCheckJob = viewModelScope.launch {
            hibpInteractor.estimateStrength(plainPassword, listOf(email))
        }
    }

    /**
     * An empty warning means nothing to report, so the warning is hidden instead of shown empty.
     */
    override fun onPasswordPwned(warning: String) {
        if (warning.isNotEmpty()) {
            registrationView?.showPwnedWarning(warning)
        } else {
            registrationView?.hidePwnedWarning()
        }
    }

    /**
     * Submit is enabled here directly, without consulting isPasswordValid, and the check button is
     * offered again so the user can retry.
     */
    override fun onHibpCheckFailed() {
        registrationView?.showPwnedWarning(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.hibp_checking_something_went_wrong)
        )
        registrationView?.hideFirstSuggestion()
        registrationView?.hideSecondSuggestion()
        registrationView?.showHibpCheckButton()
        registrationView?.hideHibpProgress()
        registrationView?.enableSubmitButton()
    }

    /**
     * The form is disabled before either registration path starts; one of the registration
     * callbacks below re-enables it on failure.
     */
    override fun onRegistrationSubmit() {
        registrationView?.disableForm()
        mainView.showProgress()
        if (isTrialRegistration)
            continueTrialRegistration()
        else
            continueRegistration()
    }

    /**
     * Sync is started with the trial flag and all open sessions are closed before the screen
     * finishes with 3 for a trial registration or 1 otherwise.
     */
    override fun onAuthorizationCompleted()  {
        syncInteractor.startSync(
            isTrialRegistration
        )
        mainView.enableInput()
        mainView.hideProgress()
        sessionInteractor.closeAllSessions()
        if (isTrialRegistration) {
            mainView.finishWithResult(3)
        } else {
            mainView.finishWithResult(1)
        }
    }

    /**
     * Key generation finishing is the last step of the login flow started in continueLogin.
     */
    override fun onKeysGenerated() {
        onAuthorizationCompleted()
    }

    /**
     * A key failure is shown through the login error path, which re-enables the login form.
     */
    override fun onKeyGenerationFail(message: String) {
        onLoginError(message)
    }

    override fun onPasswordNotPwned() {
        registrationView?.showPasswordNotPwned()
    }

    /**
     * Also reached from onEncryptionStateReceived when the account does not use encryption.
     */
    override fun onEncryptionDisabled() {
        mainView.hideProgress()
        registrationView?.enableForm()
        registrationView?.proceedWithoutEncryption()
    }

    override fun onRegistrationUnexpectedError() {
        mainView.hideProgress()
        registrationView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.unexpected_error)
        )
        registrationView?.enableForm()
    }

    override fun onRegistrationNetworkError(message: String) {
        mainView.hideProgress()
        registrationView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_network_error)
        )
        registrationView?.enableForm()
    }

    override fun onNetworkException(e: Exception) {
        mainView.hideProgress()
        mainView.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_network_error)
        )
    }

    override fun onUnexpectedException(e: Exception) {
        mainView.hideProgress()
        mainView.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * The change-password screen is started from the application context, and the stored login
     * response, if any, continues right away without waiting for it.
     */
    override fun onPasswordChangeRequired() {
        ChangePasswordActivity.changePassword(TermiusApplication.getTermiusAppContext())
        authResponse?.let {
            continueLogin(it)
        }
    }

    override fun onForgotPasswordClick() {
        mainView.showResetPasswordScreen()
    }

    override fun onLoginCancelled() {
        mainView.hideProgress()
        mainView.showWelcomeScreen()
    }

    /**
     * resetLoadingState also hides progress and returns to the welcome screen.
     */
    override fun onGoogleSignInCancelled() {
        mainView.hideProgress()
        resetLoadingState()
    }

    override fun onResetPasswordSuccess() {
        mainView.hideProgress()
        mainView.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.toast_password_reset_instructions)
        )
    }

    /**
     * Resumes the flow with the response kept by onFirstLoginSuccess or onLoginSuccess; a null
     * response makes this a no-op.
     */
    override fun onLoginContinue() {
        authResponse?.let {
            continueLogin(it)
        }
    }

    override fun onCloseClick() {
        mainView.finishWithResult(0)
    }

    override fun onLoginMessage(message: String) {
        mainView.enableInput()
        mainView.hideProgress()
        loginView?.showMessage(message)
    }

    override fun onLoginServerError() {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
        loginView?.showErrorDialog(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * The code may be null and is handed to the view unchanged.
     */
    override fun onLoginErrorCode(code: Int?) {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.enableForm()
        loginView?.showErrorCode(code)
    }

    override fun onLoginScreenRequested() {
        mainView.showLoginScreen()
    }

    /**
     * Required code opens the code input; a code error shows the server message; if neither flag
     * is set only progress is hidden and the form re-enabled.
     */
    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        mainView.hideKeyboard()
        mainView.hideProgress()
        loginView?.enableForm()
        if (error.isAuthiCodeRequired) {
            mainView.showTwoFactorCodeInput()
        } else if (error.isAuthyCode) {
            mainView.showTwoFactorError(error.authyError)
        }
    }

    /**
     * The same credentials are sent again through the legacy login call.
     */
    override fun onLegacyLoginRequired(loginCredentials: LoginCredentials) {
        viewModelScope.launch {
            loginInteractor.legacyLogin(loginCredentials)
        }
    }

    /**
     * The error model's toString text is used as the message both inline and in the dialog.
     */
    override fun onMinimalVersionError(errorModel: MinimalVersionErrorModel) {
        loginView?.showError(errorModel.toString())
        loginView?.showErrorDialog(errorModel.toString())
        mainView.hideProgress()
        mainView.enableInput()
    }

    override fun onLoginFailed(errorModifiedMessage: String) {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showError(errorModifiedMessage)
        loginView?.enableForm()
    }

    override fun onBadRequest(responseBodyErrorString: String) {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.enableForm()
        loginView?.showError(responseBodyErrorString)
        loginView?.showErrorDialog(responseBodyErrorString)
    }

    override fun onLoginNetworkError(message: String) {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showErrorDialog(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_network_error)
        )
        loginView?.enableForm()
    }

    override fun onLoginError(message: String) {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showError(message)
        loginView?.enableForm()
    }

    override fun onLoginUnexpectedError() {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showErrorDialog(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
        loginView?.enableForm()
    }

    override fun onLoginUnknownError() {
        mainView.hideProgress()
        mainView.enableInput()
        loginView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
        loginView?.showErrorDialog(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * Shown as a toast on the application context, so it appears whether or not a form view is
     * attached.
     */
    override fun onApiError(errorModifiedMessage: String) {
        Timber.e("Error calling the API")
        Toast.makeText(
            TermiusApplication.getTermiusAppContext(),
            errorModifiedMessage, Toast.LENGTH_SHORT
        ).show()
    }

    override fun onTrialRegistrationError(message: String) {
        mainView.hideProgress()
        registrationView?.enableForm()
        registrationView?.showError(message)
    }

    /**
     * An empty server message is replaced by the generic unexpected-error string, so the user
     * never sees a blank error.
     */
    override fun onRegistrationError(message: String) {
        mainView.hideProgress()
        if (message.isNotEmpty()) {
            registrationView?.showError(message)
        } else {
            registrationView?.showError(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.unexpected_error)
            )
        }
        registrationView?.enableForm()
    }

    override fun onTrialRegistrationNetworkError(message: String) {
        mainView.hideProgress()
        registrationView?.enableForm()
        registrationView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_network_error)
        )
    }

    /**
     * The message argument is not shown; the user always sees the generic unexpected-error text.
     */
    override fun onRegistrationFailed(message: String) {
        mainView.hideProgress()
        registrationView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.unexpected_error)
        )
        registrationView?.enableForm()
    }

    override fun onTrialRegistrationUnexpectedError(message: String) {
        mainView.hideProgress()
        registrationView?.enableForm()
        registrationView?.showError(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.login_registration_unexpected_error)
        )
    }

    /**
     * The response is kept so later continue callbacks can reuse it before it is passed on.
     */
    override fun onLoginSuccess(responseModel: AuthResponseModel) {
        authResponse = responseModel
        continueLogin(responseModel)
    }

    override fun onSsoError(error: String) {
        mainView.hideProgress()
        mainView.showErrorMessage(error)
    }

    /**
     * The attached form picks the layout, with the login form checked first; if neither form is
     * attached only progress is hidden. The email argument, not the field, is shown as subtitle.
     */
    override fun onEncryptionStateReceived(isUseEncryption: Boolean, email: String) {
        if (isUseEncryption) {
            mainView.hideProgress()
            when {
                loginView != null -> setupUnlockView(email)
                registrationView != null -> setupSetEncryptionView(email)
            }
        } else {
            onEncryptionDisabled()
        }
    }

    /**
     * The response is kept while the sync settings screen is shown; the flow resumes from
     * onLoginContinue or onCheckEncryptionState.
     */
    override fun onFirstLoginSuccess(responseModel: AuthResponseModel) {
        authResponse = responseModel
        mainView.hideProgress()
        mainView.enableInput()
        mainView.showSyncSettingsScreen()
    }

    /**
     * Encoded the same way as onPasswordRegistrationFieldEdit, so the later Base64 decoding
     * returns the original bytes.
     */
    override fun onPasswordChanged(plainPassword: ByteArray) {
        passwordBytes = Base64.encode(plainPassword, Base64.DEFAULT)
    }

    /**
     * Results with other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * Progress is shown only when a client exists; without one the click has no effect.
     */
    override fun onGoogleSignInClick() {
        googleSignInClient?.let {
            val googleIntent = it.signInIntent
            mainView.launchIntentForResult(googleIntent, GOOGLE_SIGN_IN_REQUEST_CODE)
            mainView.showProgress()
        }
    }

    /**
     * With one suggestion, as in listOf("x"), the first slot shows "x" and the second slot is left
     * as it was; with two or more only the first two are used.
     */
    override fun onPasswordSuggestions(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            registrationView?.hideFirstSuggestion()
            registrationView?.hideSecondSuggestion()
        } else {
            registrationView?.showFirstSuggestion(suggestion[0])
            if (suggestion.size > 1) {
                registrationView?.showSecondSuggestion(suggestion[1])
            }
        }
    }

    override fun onHibpCheckFinished() {
        registrationView?.hideHibpProgress()
    }

    override fun onPasswordStrengthChanged(strength: Strength) {
        registrationView?.showPasswordStrength(strength)
    }

    override fun onPasswordStrong() {
        registrationView?.showStrongPasswordState()
    }

    override fun onPasswordWeak() {
        registrationView?.showWeakPasswordState()
    }

    override fun onHibpCheckAvailable() {
        registrationView?.showHibpCheckButton()
    }

    /**
     * With a stored response and API key the encryption check is launched; with neither the screen
     * finishes with 0.
     */
    override fun onCheckEncryptionState() {
        authResponse?.apiKey?.let {
            mainView.showProgress()
            viewModelScope.launch {
                syncSettingsInteractor.checkEncryptionState(it)
            }
        } ?: mainView.finishWithResult(0)
    }

    override fun onSignInClick() {
        mainView.showLoginScreen()
    }

    override fun onBackClick() {
        mainView.finishWithResult(0)
    }

    override fun onCancelClick() {
        mainView.finishWithResult(0)
    }

    /**
     * The connectivity check reports through a callback; when online, login starts only if a login
     * view is attached and reports its form valid.
     */
    override fun onLoginClick() {
        ConnectivityChecker.checkInternetConnection { isInternet ->
            if (!isInternet) {
                mainView.showErrorMessage(
                    TermiusApplication.getTermiusAppContext()
                        .getString(R.string.toast_internet_available)
                )
            } else {
                if (loginView?.isFormValid() == true) {
                    startLogin()
                }
            }
        }
    }

    /**
     * Input is disabled for the retry, and startLogin skips showing progress because a code is
     * present.
     */
    override fun onTwoFactorCodeSubmit(code: String?) {
        ConnectivityChecker.checkInternetConnection { isInternet ->
            if (!isInternet) {
                mainView.showErrorMessage(
                    TermiusApplication.getTermiusAppContext()
                        .getString(R.string.toast_internet_available)
                )
                mainView.enableInput()
            } else {
                mainView.disableInput()
                startLogin(code)
            }
        }
    }

    /**
     * Logs in with the current email and password through the legacy login call.
     */
    override fun onSsoRegistrationSuccess() {
        startLoginAfterRegistration()
    }

    /**
     * Progress stays on until onResetPasswordSuccess or an error callback hides it.
     */
    override fun onResetPasswordSubmit(email: String) {
        mainView.showProgress()
        viewModelScope.launch {
            resetPasswordInteractor.resetPassword(email)
        }
    }

    /**
     * Dropping both form references means callbacks from interactors still running no longer touch
     * destroyed views.
     */
    override fun onCleared() {
        loginView = null
        registrationView = null
        super.onCleared()
    }

    /**
     * Every call goes through loginView, so nothing changes while no login form is attached.
     */
    private fun setupUnlockView(email: String) {
        loginView?.setTitle(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.enter_encryption_password_title)
        )
        loginView?.setSubtitle(email)
        loginView?.setActionButtonText(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.done)
        )
        loginView?.hideGoogleSignInButton()
        loginView?.hideEmailField()
    }

    /**
     * Every call goes through registrationView, so nothing changes while no registration form is
     * attached.
     */
    private fun setupSetEncryptionView(email: String) {
        registrationView?.setTitle(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.set_encryption_password_title)
        )
        registrationView?.setSubtitle(email)
        registrationView?.setSubmitButtonText(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.done)
        )
        registrationView?.hidePasswordHint()
        registrationView?.hideGoogleSignInButton()
        registrationView?.hidePasswordStrengthIndicator()
        registrationView?.hideEmailField()
    }

    private fun updateSubmitButton() {
        if (!isPasswordValid) {
            registrationView?.disableSubmitButton()
        } else {
            registrationView?.enableSubmitButton()
        }
    }

    /**
     * Branch order decides the screen: the login action wins over stored credentials, and stored
     * credentials win over the trial action, so a trial intent with a saved login and password
     * runs the saved-credentials login instead of trial registration.
     */
    private fun processIntentAction() {
        when {
            action == "sa_action_login" -> mainView.showLoginScreen()
            TermiusStorage.getInstance().hasSavedCredentials() &&
                    !TextUtils.isEmpty(savedLogin) &&
                    !TextUtils.isEmpty(savedPassword) -> {
                savedLogin?.let { login ->
                    savedPassword?.let { password ->
                        ssoLoginInteractor.login(
                            TermiusApplication.getTermiusAppContext(),
                            login,
                            password
                        )
                    }
                }
            }
            action == "sa_action_registration_for_trial" -> {
                isTrialRegistration = true
                mainView.showRegistrationScreen()
            }
            else -> mainView.showRegistrationScreen()
        }
    }

    /**
     * The credentials capture email and the Base64 passwordBytes at the time of the call; progress
     * is shown only for the first attempt, not for a two-factor retry.
     */
    private fun startLogin(twoFactorCode: String? = null) {
        if (twoFactorCode == null) mainView.showProgress()
        loginView?.disableForm()
        val loginCredentials = LoginCredentials(email, passwordBytes, twoFactorCode)
        viewModelScope.launch {
            loginInteractor.login(loginCredentials)
        }
    }

    private fun startLoginAfterRegistration() {
        mainView.showProgress()
        loginView?.disableForm()
        val loginCredentials = LoginCredentials(email, passwordBytes, null)
        viewModelScope.launch {
            loginInteractor.legacyLogin(loginCredentials)
        }
    }

    /**
     * The login-required flag is cleared and the user is identified with a plan model, or null
     * when the response has no account. If the response has no API key, nothing more happens here
     * and progress stays shown.
     */
    private fun continueLogin(responseModel: AuthResponseModel) {
        mainView.enableInput()
        mainView.showProgress()

        TermiusApplication.setLoginRequired(false)
        val userPlanModel = responseModel.bulkAccountResponse.account?.let {
            UserPlanModel(it.planType, it.userId)
        }
        AvoAnalytics.getInstance().identifyUser(email, userPlanModel)

        responseModel.apiKey?.let { apiKey ->
            val email = email
            val password = passwordBytes
            viewModelScope.launch {
                encryptionKeyInteractor.saveApiKey(apiKey, email, String(Base64.decode(password, Base64.DEFAULT)))
            }
        }
    }

    /**
     * The hash is computed over passwordBytes as stored, so changing how the password is encoded
     * changes the hash passed to register.
     */
    private fun continueRegistration() {
        val email = email
        val passwordHash = EncryptionUtil.getPasswordHash(passwordBytes)
        viewModelScope.launch {
            registrationInteractor.register(email, passwordHash)
        }
    }

    private fun continueTrialRegistration() {
        val email = email
        val passwordHash = EncryptionUtil.getPasswordHash(passwordBytes)
        // Premium only for 117; with the default 109 the trial is registered as not premium.
        val isPremium = futureType == 117
        viewModelScope.launch {
            trialRegistrationInteractor.register(
                email,
                passwordHash,
                isPremium,
                futureType,
                hasSsoEmail
            )
        }
    }

    /**
     * Firebase and the Google client are signed out on every attach, so each sign-in starts signed
     * out; the client exists only when mainView is an Activity.
     */
    private fun setupGoogleSignIn() {
        val googleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(TermiusApplication.getTermiusAppContext().getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        mainView.let {
            firebaseAuth = FirebaseAuth.getInstance()
            firebaseAuth.signOut()
            if (it is Activity) {
                googleSignInClient = GoogleSignIn.getClient(it, googleSignInOptions)
                googleSignInClient?.signOut()
            }
        }
    }

    /**
     * On success the user's email is put into the attached form, then the id token is fetched
     * without forcing a refresh and handed with the email to the SSO interactor; failures are
     * logged. The final hideProgress runs without waiting for the id-token task.
     */
    private fun handleFirebaseUser(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            val user = firebaseAuth.currentUser
            if (user != null) {
                val email = user.email
                email?.let { email ->
                    when {
                        loginView != null -> loginView?.setEmail(email)
                        registrationView != null -> registrationView?.setEmail(email)
                    }
                }
                user.getIdToken(false).addOnCompleteListener { idTokenTask ->
                    if (idTokenTask.isSuccessful) {
                        val idToken = idTokenTask.result?.token
                        if (idToken != null && email != null) {
                            ssoInteractor.loginWithGoogle(idToken, email)
                        }
                    }
                }.addOnFailureListener { t: Exception? -> Timber.e(t) }
            } else {
                mainView.hideProgress()
                Timber.e("user is null")
            }
        } else {
            val exception: Exception? = task.exception
            if (exception != null) {
                ExceptionLogger.logException(exception)
            }
        }
        mainView.hideProgress()
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; a null account leads to
     * no Firebase sign-in.
     */
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val googleSignInAccount = task.getResult(ApiException::class.java)
            googleSignInAccount?.let { account ->
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
                    handleFirebaseUser(task)
                }
            }
        } catch (e: ApiException) {
            mainView.hideProgress()
            ExceptionLogger.logException(e)
        }
    }

    /**
     * Both calls go to mainView, so it needs attachMainView to have run.
     */
    private fun resetLoadingState() {
        with(mainView) {
            hideProgress()
            showWelcomeScreen()
        }
    }

    /**
     * Intent extra keys read in attachMainView.
     */
    companion object {
        private const val FUTURE_TYPE = "future_type"
        private const val SSO_EMAIL = "sso_email"

        // Request code of the Google sign-in activity
        private const val GOOGLE_SIGN_IN_REQUEST_CODE = 555
    }
}
