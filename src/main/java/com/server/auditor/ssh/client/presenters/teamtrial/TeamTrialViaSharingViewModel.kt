/*
 * Runs a team-trial flow that ends in sharing one group. If the device is not logged in, it
 * registers an account, logs that account in and saves its API key; it then creates a team and
 * shares the group. startTeamTrial stores the group id, team name, email and password in fields
 * that the later steps read. Each step launches its interactor call in viewModelScope, and the
 * result comes back through one of the callback methods this class implements. requestType records
 * the step that is running so retryLastRequest can repeat it.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystalnix.terminal.utils.logging.ErrorLogger
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.login.RemoteLoginClient
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.SecurityInfoProvider
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialNavigationListener
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialPresenter
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper
import com.server.auditor.ssh.client.keystorage.ApiKeySaver
import com.server.auditor.ssh.client.interactors.auth.AuthInteractor
import com.server.auditor.ssh.client.interactors.auth.TrialRegistrationInteractor
import com.server.auditor.ssh.client.interactors.groups.GroupSharingInteractor
import com.server.auditor.ssh.client.interactors.sync.SyncInteractor
import com.server.auditor.ssh.client.interactors.team.TeamInteractor
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingFlowActivity
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository
import com.server.auditor.ssh.client.data.device.DeviceKeyManager
import com.server.auditor.ssh.client.data.local.LocalDataSource
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.api.TrialApiService
import com.server.auditor.ssh.client.repositories.storage.StorageRepository
import com.server.auditor.ssh.client.repositories.team.TeamApiService
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TeamTrialViaSharingViewModel :
    ViewModel(),
    TeamTrialPresenter,
    AuthInteractor.AuthCallbacks,
    ApiKeySaver.Callback,
    TrialRegistrationInteractor.TrialRegistrationListener,
    TeamInteractor.Callback,
    GroupSharingInteractor.Callback {

    /**
     * Set only by setView. Reading it before setView has run throws, so each callback that reports
     * to the view depends on setView being called first.
     */
    private lateinit var view: TeamTrialNavigationListener

    /**
     * Set just before each request starts. While it is still NONE, retryLastRequest falls into its
     * empty else branch and does nothing.
     */
    private var requestType = TeamTrialViaSharingFlowActivity.NavigationRequest.NONE
    /**
     * -1 until startTeamTrial overwrites it with the group that shareGroup will send.
     */
    private var groupId = -1L
    private var teamName = ""
    private var accountEmail = ""
    /**
     * Kept as plain text for the whole flow: registration and login derive their hash or Base64
     * form from it, and saveApiKey receives it unchanged.
     */
    private var accountPassword = ""

    /**
     * Local database access for the login interactor, built over the app's DB adapters and run on
     * the IO dispatcher.
     */
    private val dbRepository = LocalDataSource(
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
        SAFactory.getInstance().lastConnectionDBAdapter,
    )

    /**
     * Each interactor receives this view model as its callback, so outcomes arrive through the
     * overrides below instead of as return values.
     */
    private val loginInteractor = AuthInteractor(
        RemoteLoginClient(),
        AuthApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ),
        dbRepository,
        ClientInfoProvider(),
        SecurityInfoProvider(),
        DeviceKeyManager(
            MobileDeviceHelper(),
            TermiusStorage.getInstance().keyValueStorage
        ),
        this
    )

    private val registrationInteractor = TrialRegistrationInteractor(
        TrialApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
            AppState.gson
        ),
        AvoAnalytics.getInstance(),
        this,
    )
    private val teamInteractor = TeamInteractor(
        TeamApiService(
            AppState.apiClientFactory,
            AppState.dispatcher,
        ),
        StorageRepository(
            Dispatchers.IO,
            TermiusStorage.getInstance(),
        ),
        this
    )
    private val sharingInteractor = GroupSharingInteractor(
        GroupSharingHelper(),
        SAFactory.getInstance().groupDBRepository,
        SyncServiceWatchRepository(
            SAFactory.getInstance().syncServiceHelper
        ),
        Dispatchers.IO,
        this
    )

    private val syncInteractor = SyncInteractor(SAFactory.getInstance().syncServiceHelper)
    private val keyManager: ApiKeySaver =
        ApiKeySaver(TermiusStorage.getInstance().keyValueStorage, this)

    /**
     * Sends the stored team name with an empty list as the second argument. requestType is set
     * first so that a retry after a team error repeats team creation.
     */
    private fun createTeam() {
        requestType = TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_TEAM_CREATION
        viewModelScope.launch {
            teamInteractor.createTeam(teamName, ArrayList())
        }
    }

    /** The hash that sign-up stores and the REST login sends: of the password's Base64 text. */
    private fun hashPassword() = EncryptionUtil.getPasswordHash(Base64.encode(accountPassword.toByteArray(), Base64.DEFAULT))

    /**
     * The hash is computed on the calling thread before the coroutine starts. The other arguments
     * are fixed literals passed as they stand.
     */
    private fun registerAccount() {
        val hashedPassword = hashPassword()
        requestType = TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_REGISTRATION
        viewModelScope.launch {
            registrationInteractor.register(
                accountEmail,
                hashedPassword,
                false,
                113,
                false
            )
        }
    }

    /**
     * Shares exactly one group, the id stored by startTeamTrial, wrapped in a one-element array.
     */
    private fun shareGroup() {
        requestType = TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_SHARING
        viewModelScope.launch {
            sharingInteractor.shareGroups(longArrayOf(groupId))
        }
    }

    /**
     * Clears the app-wide login-in-progress flag first, then identifies the user to analytics by
     * the entered email. The plan model is null when the response carries no account.
     */
    private fun onAuthResponse(authResponseModel: AuthResponseModel) {
        TermiusApplication.setLoginInProgress(false)
        val userPlanModel =
            with(authResponseModel.bulkAccountResponse.account) {
                if (this != null) UserPlanModel(
                    this.planType,
                    this.userId
                ) else null
            }
        AvoAnalytics.getInstance().identifyUser(accountEmail, userPlanModel)
        val token = authResponseModel.apiKey
        val username = accountEmail
        val password = accountPassword

        // With an API key present, it hands the key, the email and the plain password to
        // keyManager. Without a key, the flow stops at the error view.
        if (token != null) {
            viewModelScope.launch {
                keyManager.saveApiKey(token, username, password)
            }
        } else {
            view.showError()
        }
    }

    /**
     * The model supplies only the email. The password sent is the Base64 text of accountPassword,
     * not the model's hashed value, and the third credential is null.
     */
    private fun login(userAuthModel: UserAuthModel) {
        requestType = TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_LOGIN
        viewModelScope.launch {
            loginInteractor.login(
                AuthInteractor.LoginCredentials(
                    userAuthModel.email,
                    Base64.encode(
                        accountPassword.toByteArray(),
                        Base64.DEFAULT,
                    ),
                    null
                )
            )
        }
    }

    fun setView(view: TeamTrialNavigationListener) {
        this.view = view
    }

    /**
     * Continues only if storage now holds a private key. It launches a full sync and then creates
     * the team; the two run as separate coroutines, so team creation does not wait for the sync.
     * With no key it shows an error.
     */
    override fun onKeysGenerated() {
        if (TermiusStorage.getInstance().privateKey != null) {
            viewModelScope.launch {
                syncInteractor.startSync(true)
            }
            createTeam()
        } else {
            view.showError()
        }
    }

    /**
     * Any failure in key generation ends the flow at the error view.
     */
    override fun onKeyGenerationFail(message: String) = view.showError()

    // An account registered a moment ago has no SRP verifier yet: it logs in with its password hash.
    override fun onLegacyLoginRequired(credentials: AuthInteractor.LoginCredentials) {
        viewModelScope.launch { loginInteractor.legacyLogin(credentials) }
    }

    override fun onMinimalVersionError(error: MinimalVersionErrorModel) {
        view.showError()
    }

    override fun onLoginFailed(errorModifiedMessage: String) {
        view.showError()
    }

    override fun onLoginErrorCode(code: Int?) {
        view.showError()
    }

    override fun onAuthyTokenError(error: AuthyTokenErrorModel) {
        view.showError()
    }

    override fun onLoginServerError() {
        view.showError()
    }

    /**
     * Unlike the other login failures, this one also sends the message to ErrorLogger.
     */
    override fun onLoginError(message: String) {
        view.showError()
        ErrorLogger.log(message)
    }

    override fun onLoginUnexpectedError() {
        view.showError()
    }

    override fun onLoginSuccess(responseModel: AuthResponseModel) {
        onAuthResponse(responseModel)
    }

    override fun onFirstLoginSuccess(responseModel: AuthResponseModel) = onAuthResponse(responseModel)

    override fun onLoginNetworkError(message: String) {
        view.showError()
    }

    override fun onTrialRegistrationNetworkError(message: String) {
        view.showError()
    }

    override fun onPasswordChangeRequired() {
        view.showError()
    }

    override fun onTeamError(message: String) {
        view.showError()
    }

    /**
     * These informational callbacks, together with onSyncError, show a message instead of the
     * error view.
     */
    override fun onErrorMessage(message: String) {
        view.showMessage()
    }

    override fun onDetailsMessage(details: String) {
        view.showMessage()
    }

    override fun onApiError(errorModifiedMessage: String) {
        view.showError()
    }

    override fun onBadRequest(responseBodyErrorString: String) {
        view.showError()
    }

    override fun onSyncError() {
        view.showMessage()
    }

    override fun onTrialRegistrationError(message: String) {
        view.showError()
    }

    override fun onTrialRegistrationUnexpectedError(message: String) {
        view.showError()
    }

    /**
     * The fields are overwritten on each call, so a later retry uses the newest values. A device
     * that is already logged in skips registration and login and goes straight to team creation.
     */
    override fun startTeamTrial(
        groupId: Long,
        teamName: String,
        accountEmail: String,
        accountPassword: String
    ) {
        this.groupId = groupId
        this.teamName = teamName
        this.accountEmail = accountEmail
        this.accountPassword = accountPassword
        if (TermiusStorage.getInstance().isLoggedIn()) {
            createTeam()
        } else {
            registerAccount()
        }
    }

    override fun onLoginMessage(message: String) {
        view.showError()
    }

    /**
     * Starts login with the entered email once this callback fires. The login itself sends the
     * Base64 password, not the hash built here.
     */
    override fun onAuthorizationCompleted() {
        val hashedPassword = hashPassword()
        login(UserAuthModel(accountEmail, hashedPassword))
    }

    /**
     * Only shows the retry option to the user; the request is repeated only when retryLastRequest
     * runs.
     */
    override fun onRetryRequested() {
        view.showRetry()
    }

    /**
     * Group sharing starts only from this callback, never directly from startTeamTrial.
     */
    override fun onGroupShareRequested() {
        shareGroup()
    }

    override fun onLoginUnknownError() {
        view.showError()
    }

    /**
     * Repeats the step named by requestType, using the values stored in the fields. The login
     * branch rebuilds the model the same way onAuthorizationCompleted does. Because each repeated
     * step sets requestType again, a second retry repeats the same step.
     */
    override fun retryLastRequest() {
        when (requestType) {
            TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_LOGIN -> {
                val hashedPassword = hashPassword()
                login(UserAuthModel(accountEmail, hashedPassword))
            }
            TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_REGISTRATION -> registerAccount()
            TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_TEAM_CREATION -> createTeam()
            TeamTrialViaSharingFlowActivity.NavigationRequest.REQUEST_SHARING -> shareGroup()
            else -> {}
        }
    }
}
