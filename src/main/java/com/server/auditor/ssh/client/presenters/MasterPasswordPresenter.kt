/*
 * Drives a master-password sign-in screen as a ViewModel. login() stores the username and a Base64
 * copy of the password, then starts AuthInteractor.login. AuthInteractor and ApiKeyStorageSaver
 * report back through the override callbacks below, and each callback forwards its result to the
 * view. On success, handleAuthResponse hands the API key to ApiKeyStorageSaver, and
 * onKeysGenerated ends the flow by resetting local state, starting sync and calling finishLogin.
 * setMainView must run before any callback fires, because every handler touches mainView.
 */
package com.server.auditor.ssh.client.presenters

import android.util.Base64

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.login.RemoteLoginClient
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.SecurityInfoProvider
import com.server.auditor.ssh.client.interactors.auth.AuthInteractor
import com.server.auditor.ssh.client.keystorage.ApiKeyStorageSaver
import com.server.auditor.ssh.client.interactors.session.SessionInteractor
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.device.DeviceKeyManager
import com.server.auditor.ssh.client.data.local.LocalDataSource
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MasterPasswordPresenter :
    ViewModel(),
    MasterPasswordContract,
    AuthInteractor.AuthCallbacks,
    ApiKeyStorageSaver.Callback {

    /**
     * lateinit: if a callback reaches mainView before setMainView, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: MasterPasswordContract.View
    private val preferences: KeyValueRepository
    private val authInteractor: AuthInteractor
    private val keyStorageInteractor: ApiKeyStorageSaver
    private val repository: LocalDataSource
    private val sessionManagerWrapper: SessionInteractor
    /**
     * Stays empty until login() gets non-blank input; accept2Fa relies on that to tell whether a
     * first attempt was made.
     */
    private var username: String = ""
    // Base64-encoded password, kept for the 2FA retry and the API key storage
    private var passwordBytes: ByteArray = byteArrayOf()

    /**
     * repository is assigned before authInteractor because AuthInteractor takes it as
     * localDataSource; swapping the two blocks would read an unassigned val.
     */
    init {
        preferences = TermiusStorage.getInstance().insensitiveKeyValueRepository

        repository = LocalDataSource(
            ioDispatcher = Dispatchers.IO,
            groupDBAdapter = SAFactory.getInstance().groupDBAdapter,
            hostsDBAdapter = SAFactory.getInstance().hostDBAdapter,
            knownHostsDBAdapter = SAFactory.getInstance().knownHostsDBAdapter,
            pfRulesDBAdapter = SAFactory.getInstance().pfRulesDBAdapter,
            sshConfigDBAdapter = SAFactory.getInstance().sshConfigDBAdapter,
            identityDBAdapter = SAFactory.getInstance().identityDBAdapter,
            sshKeyDBAdapter = SAFactory.getInstance().sshKeyDBAdapter,
            tagDBAdapter = SAFactory.getInstance().tagDBAdapter,
            tagHostDBAdapter = SAFactory.getInstance().tagHostDBAdapter,
            telnetConfigDBAdapter = SAFactory.getInstance().telnetConfigDBAdapter,
            lastConnectionsDBAdapter = SAFactory.getInstance().lastConnectionDBAdapter
        )
        // Passing this as authCallbacks routes every login outcome into the overrides of this
        // class.
        authInteractor = AuthInteractor(
            remoteLoginClient = RemoteLoginClient(),
            apiServiceClient = AuthApiService(
                apiClientFactory = AppState.apiClientFactory,
                dispatcher = AppState.dispatcher,
                gson = AppState.gson
            ),
            localDataSource = repository,
            clientInfoProvider = ClientInfoProvider(),
            securityInfoProvider = SecurityInfoProvider(),
            deviceKeyManager = DeviceKeyManager(
                MobileDeviceHelper(),
                TermiusStorage.getInstance().keyValueStorage
            ),
            authCallbacks = this
        )
        // this is the callback target, so the outcome of saving the key also comes back to this
        // presenter.
        keyStorageInteractor = ApiKeyStorageSaver(
            TermiusStorage.getInstance().keyValueStorage,
            this
        )

        sessionManagerWrapper = SessionInteractor(SessionManager.getInstance())
    }

    override fun setMainView(mainView: MasterPasswordContract.View) {
        this.mainView = mainView
    }

    /**
     * Blank input returns silently; the view gets no error or progress change from this method.
     */
    override fun login(username: String, pass: String) {
        if (username.isBlank() || pass.isBlank()) return

        this.username = username
        // With Base64.DEFAULT, "abc" becomes "YWJj" plus a trailing newline; handleAuthResponse
        // decodes it back with the same flag.
        this.passwordBytes = Base64.encode(pass.toByteArray(), Base64.DEFAULT)

        // viewModelScope cancels this request if the ViewModel is cleared before the call
        // finishes.
        viewModelScope.launch {
            authInteractor.login(
                AuthInteractor.LoginCredentials(
                    username = username,
                    encodedPassword = passwordBytes,
                    totpToken = null
                )
            )
        }
    }

    /**
     * Repeats the stored credentials with the TOTP code; the call is ignored unless an earlier
     * login() stored both values.
     */
    override fun accept2Fa(code: String) {
        if (username.isNotBlank() && passwordBytes.isNotEmpty()) {
            viewModelScope.launch {
                authInteractor.login(
                    AuthInteractor.LoginCredentials(
                        username = username,
                        encodedPassword = passwordBytes,
                        totpToken = code
                    )
                )
            }
        }
    }

    /**
     * Each handler launches on viewModelScope, whose Main.immediate dispatcher runs view calls on
     * the main thread whichever thread invoked the callback.
     */
    override fun onLoginError(details: String) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(details)
        }
    }

    override fun onLoginMessage(message: String) {
        viewModelScope.launch {
            mainView.dismissProgress()
            mainView.restoreInputState()
            mainView.showUserScheduledToDelete(message)
        }
    }

    /**
     * Only dismissProgress goes through the coroutine; handleAuthResponse runs right away on the
     * calling thread.
     */
    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        viewModelScope.launch {
            mainView.dismissProgress()
        }

        handleAuthResponse(authResponseModel)
    }

    override fun onBadRequest(message: String) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(message)
        }
    }

    /**
     * The passed message is not shown; the user always sees the generic unexpected-error string.
     */
    override fun onLoginFailed(errorModifiedMessage: String) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(
                TermiusApplication
                    .getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
            )
        }
    }

    /**
     * Reuses onLoginError, so the API message is shown as it is.
     */
    override fun onApiError(errorModifiedMessage: String) = onLoginError(errorModifiedMessage)

    /**
     * Same generic message as onLoginUnexpectedError.
     */
    override fun onLoginUnknownError() = onLoginUnexpectedError()

    // The re-login asks for no new password.
    override fun onPasswordChangeRequired() = Unit

    /**
     * The progress indicator is dismissed before restoreInputState here, the reverse of most other
     * handlers.
     */
    override fun onKeyGenerationFail(message: String) {
        viewModelScope.launch {
            mainView.dismissProgress()
            mainView.restoreInputState()
            mainView.showKeyGenerationError(message)
        }
    }

    /**
     * details is dropped in favour of a fixed network-error string.
     */
    override fun onLoginNetworkError(details: String) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(
                TermiusApplication
                    .getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
            )
        }
    }

    /**
     * value may be null and is passed on unchanged; the view decides how to show a missing code.
     */
    override fun onLoginErrorCode(value: Int?) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showAuthBlocked(value)
        }
    }

    /**
     * Shows the model's toString output, not a localized string.
     */
    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(error.toString())
        }
    }

    /**
     * Final success step: cleanup runs first, then sync starts, and only then does finishLogin let
     * the screen leave.
     */
    override fun onKeysGenerated() {
        viewModelScope.launch {
            mainView.dismissProgress()
            mainView.restoreInputState()

            sessionManagerWrapper.closeAllSessions()
            // Removes the "unauthorized_request" flag so it no longer applies once the login
            // succeeds.
            preferences.edit().remove("unauthorized_request").apply()
            TermiusStorage.getInstance().setLoginData(null)

            SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()

            mainView.finishLogin()
        }
    }

    override fun onLoginServerError() {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(
                TermiusApplication
                    .getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error),
            )
        }
    }

    /**
     * Progress is neither dismissed nor restored here; the flow continues when the dialog's code
     * comes back through accept2Fa.
     */
    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        viewModelScope.launch {
            mainView.prepareForTwoFactor()
            mainView.showTwoFactorDialog(error)
        }
    }

    override fun onLoginUnexpectedError() {
        viewModelScope.launch {
            mainView.restoreInputState()
            mainView.dismissProgress()
            mainView.showError(
                TermiusApplication
                    .getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error),
            )
        }
    }

    /**
     * Retries with the credentials AuthInteractor supplies, not the stored fields, although the
     * result still arrives through these callbacks.
     */
    override fun onLegacyLoginRequired(credentials: AuthInteractor.LoginCredentials) {
        viewModelScope.launch {
            authInteractor.legacyLogin(credentials)
        }
    }

    /**
     * Handled the same way as onLoginSuccess.
     */
    override fun onFirstLoginSuccess(authResponseModel: AuthResponseModel) {
        viewModelScope.launch {
            mainView.dismissProgress()
        }

        handleAuthResponse(authResponseModel)
    }

    /**
     * Shared by the login and the first login on this device.
     */
    private fun handleAuthResponse(model: AuthResponseModel) {
        // Clears the re-login flag before the key is saved, even when the response holds no
        // apiKey.
        TermiusApplication.setReLoginRequired(false)
        // A local copy, so the launched save uses the username as it is now, even if a later
        // login() changes the field.
        val currentUsername = username
        // Reverses the encoding in login(); String(password) then reads the bytes as UTF-8, the
        // same charset toByteArray wrote them in.
        val password = Base64.decode(passwordBytes, Base64.DEFAULT)
        // With a null apiKey nothing is saved, and this method makes no further call to the view.
        model.apiKey?.let {
            viewModelScope.launch {
                keyStorageInteractor.saveApiKey(
                    it,
                    currentUsername,
                    String(password)
                )
            }
        }
    }
}
