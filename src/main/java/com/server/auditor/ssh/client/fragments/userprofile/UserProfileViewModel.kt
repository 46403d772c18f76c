/*
 * Drives the user profile screen: setView attaches the screen, and each call either goes straight
 * to it or goes to one of five interactors built in init, which report back through the callback
 * interfaces this class implements. Account state arrives as LiveData from the account interactor
 * and is observed from onStart. Purchase, restore and price display all read the current value of
 * subscriptionLiveData and skip their main step while it is null. Sync calls switch the sync and
 * reload controls on and off, and several callbacks launch in viewModelScope so their view updates
 * run on the main dispatcher.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.interactor.MigrationInteractor
import com.server.auditor.ssh.client.app.interactor.PasswordInteractor
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractor
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractor.UserAccountCallback
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl
import com.server.auditor.ssh.client.app.login.api.LoginRepository
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.contracts.UserProfileContract
import com.server.auditor.ssh.client.contracts.UserProfileScreenView
import com.server.auditor.ssh.client.domain.auth.TokenRequestHandler
import com.server.auditor.ssh.client.domain.userprofile.BillingInteractor
import com.server.auditor.ssh.client.domain.userprofile.ProfileInteractor
import com.server.auditor.ssh.client.models.EmptyUserAccount
import com.server.auditor.ssh.client.models.FreeUserAccount
import com.server.auditor.ssh.client.models.NoAccessUserAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.TeamTrialAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.network.account.AccountRepository
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.ConnectivityChecker
import com.server.auditor.ssh.client.utils.DateUtils
import com.server.auditor.ssh.client.utils.FeatureToggleHelper
import kotlinx.coroutines.launch
import timber.log.Timber

class UserProfileViewModel : ViewModel(), UserProfileContract, UserAccountCallback,
    MigrationInteractor.Callback, PasswordInteractor.Callback, SyncCallbackResultReceiver,
    ProfileInteractor.Callback, BillingInteractor.Callback {
    /**
     * Set only by setView, so setView must run before any other method that touches the view, or
     * Kotlin throws UninitializedPropertyAccessException; observeUserData also needs it for the
     * lifecycle owner.
     */
    private lateinit var view: UserProfileScreenView
    /**
     * Read through .value by the purchase, price and restore methods; this class never sets it, so
     * it stays null until something outside the class posts a Subscription.
     */
    val subscriptionLiveData = MutableLiveData<Subscription>()
    private val accountInteractor: UserAccountInteractor
    private val profileInteractor: ProfileInteractor
    private val billingInteractor: BillingInteractor
    private val migrationInteractor: MigrationInteractor
    private val passwordInteractor: PasswordInteractor
    /**
     * Kept so the next call to observeUserData can detach the old observers before it subscribes
     * again.
     */
    private var userLiveData: LiveData<UserAccount>? = null

    // Replaces the previous observer and updates the screen for each kind of account state.
    private fun observeUserData() {
        // Removing the old observers first means repeated onStart or observeUserUpdates calls
        // don't stack observers that would each redraw the screen.
        if (userLiveData != null) {
            userLiveData!!.removeObservers(view.getLifecycleOwner())
        }
        userLiveData = accountInteractor.getUserAccount()
        userLiveData!!.observe(view.getLifecycleOwner(), Observer<UserAccount> { account ->
            if (account != null) {
                Timber.d("on observe user account is $account")
                // Read again from storage on every emission, so the card shows what is stored at
                // that moment; missing keys come back as false or empty strings.
                val card = AccountCard.stored()
                view.hideUserInfoProgress()
                // Progress is hidden before this return, so an empty account stops the spinner but
                // draws no account content.
                if (account is EmptyUserAccount) {
                    return@Observer
                } else if (account is TrialAccount && account.isValid) {
                    view.showAccountInfo()
                    view.showTrialAccount(
                        card.emailConfirmed,
                        card.email,
                        card.username,
                        card.planName,
                        card.expirationDate
                    )
                    // A negative daysLeft gives an empty string and no trial line; 3 gives the
                    // trial_days_left text formatted with 3, and 0 still produces a line formatted
                    // with 0.
                    val trialInfo = if (account.daysLeft < 0) "" else
                        TermiusApplication.getTermiusAppContext().getString(R.string.trial_days_left, account.daysLeft)
                    if (trialInfo.length > 0) {
                        view.setTrialInfo(trialInfo)
                        view.showTrialInfo()
                    }
                } else if (account is TeamTrialAccount) {
                    // With the team trial feature off, a team trial account is drawn with the same
                    // paid card as premium and free accounts.
                    if (FeatureToggleHelper().isTeamTrialEnabled()) {
                        view.showTeamTrialAccount(account.trialData, account.teamInfo)
                        view.showTeamTrialInfo()
                    } else {
                        view.showPaidAccount(
                            card.emailConfirmed,
                            card.email,
                            card.username,
                            card.planName,
                            card.expirationDate
                        )
                    }
                } else if (account is PremiumAccount && !account.isValid) {
                    // Kept before the next branch because any PremiumAccount would also match it
                    // and be shown as a paid account.
                    view.showExpiredAccount(account)
                } else if (account is PremiumAccount || account is FreeUserAccount) {
                    view.showAccountInfo()
                    view.showPaidAccount(
                        card.emailConfirmed,
                        card.email,
                        card.username,
                        card.planName,
                        card.expirationDate
                    )
                } else if (account is NoAccessUserAccount) {
                    view.showAccountInfo()
                    view.hideUserInfoProgress()
                    view.showRestrictedAccount()
                }
            }
        })
    }

    override fun onTrialExpired() {
        view.openSubscriptionScreen()
    }

    override fun setView(userProfileScreenView: UserProfileScreenView) {
        view = userProfileScreenView
    }

    /**
     * Only hides the progress dialog; no sync is started here.
     */
    override fun startSyncIfNeeded() {
        view.hideProgressDialog()
    }

    /**
     * Running shows the in-progress text. Otherwise an empty or null lastTime shows the
     * never-synced text. Any other value is formatted into the last_sync pattern; for example the
     * pattern "%s" with a formatted time T yields T. Only that last case re-enables the sync and
     * reload controls.
     */
    override fun onSyncStateChanged(isRunning: Boolean, lastTime: String) {
        val appContext: Context = TermiusApplication.getTermiusAppContext()
        if (isRunning) {
            val inProgress = appContext.getString(R.string.sync_in_prog)
            view.setSyncStatusText(inProgress)
        } else {
            if (TextUtils.isEmpty(lastTime)) {
                val neverSynced = appContext.getString(R.string.no_sync)
                view.setSyncStatusText(neverSynced)
            } else {
                val lastSynced = appContext.getString(R.string.last_sync)
                val formattedLastSyncTime = DateUtils.formatSyncTime(lastTime)
                val lastSyncedString = String.format(lastSynced, formattedLastSyncTime)
                view.setSyncStatusText(lastSyncedString)
                view.setSyncEnabled(true)
                view.setReloadEnabled(true)
            }
        }
    }

    /**
     * requestCode is ignored; a missing "bundle_action" key defaults to an empty string, and only
     * "action_logout" triggers a logout.
     */
    override fun onServiceCallback(requestCode: Int, data: Bundle) {
        val action = data.getString("bundle_action", "")
        if (action == "action_logout") {
            view.logout()
        }
    }

    /**
     * Both controls are turned off first. If the syncing flag is null or true, nothing else
     * happens and they stay off until onSyncStateChanged turns them back on. A user who is not
     * logged in goes to sign-in with the same code showSignInScreen uses.
     */
    override fun startFullSync() {
        view.setReloadEnabled(false)
        view.setSyncEnabled(false)
        val isSyncingLiveData: LiveData<Boolean> =
            TermiusStorage.getInstance().isSyncingLiveData
        if (isSyncingLiveData.value != null) {
            val isSyncing: Boolean = isSyncingLiveData.value!!
            if (!isSyncing) {
                if (TermiusStorage.getInstance().isLoggedIn()) {
                    SAFactory.getInstance().getSyncServiceHelper().startFullSync()
                } else {
                    view.openSignInScreen(105)
                }
            }
        }
    }

    /**
     * Registers this object with the sync service helper and then has the profile interactor
     * refresh the sync status.
     */
    override fun registerSyncListener() {
        SAFactory.getInstance().getSyncServiceHelper().addListener(this)
        profileInteractor.updateSyncStatus()
    }

    /**
     * Both controls are turned off before the interactor handles the result; onSyncFailed does the
     * same.
     */
    override fun onSyncFinished(isRuleHosts: Boolean) {
        view.setSyncEnabled(false)
        view.setReloadEnabled(false)
        profileInteractor.onSyncFinished(isRuleHosts)
    }

    override fun onSyncFailed() {
        view.setSyncEnabled(false)
        view.setReloadEnabled(false)
        profileInteractor.onSyncFailed()
    }

    /**
     * Buys the yearly plan only when a subscription exists, billing is available, there is no
     * purchase token yet and a yearly product id exists. In any other case a non-empty token shows
     * the already-subscribed message, even when billing is unavailable; a null subscription shows
     * nothing.
     */
    override fun checkYearlySubscription() {
        val selectedSubscription = subscriptionLiveData.value
        if (selectedSubscription != null && selectedSubscription.isBillingAvailable() && TextUtils.isEmpty(
                selectedSubscription.getPurchaseToken()
            ) && !TextUtils.isEmpty(selectedSubscription.getProductId("yearly"))
        ) {
            selectedSubscription.purchase("yearly")
        } else {
            if (!TextUtils.isEmpty(selectedSubscription?.getPurchaseToken())) {
                view.showAlreadySubscribedMessage()
            }
        }
    }

    /**
     * The already-subscribed message is shown only inside the billing-available check, so a null
     * subscription or unavailable billing leads to no purchase and no message.
     */
    override fun checkMonthlySubscription() {
        val selectedSubscription = subscriptionLiveData.value
        if (selectedSubscription != null && selectedSubscription.isBillingAvailable()) {
            if (TextUtils.isEmpty(selectedSubscription.getPurchaseToken()) && !TextUtils.isEmpty(
                    selectedSubscription.getProductId("monthly")
                )
            ) {
                selectedSubscription.purchase("monthly")
            } else if (!TextUtils.isEmpty(selectedSubscription.getPurchaseToken())) {
                view.showAlreadySubscribedMessage()
            }
        }
    }

    override fun showChangeUserScreen() {
        view.showChangeUserScreen()
    }

    override fun showSuccess() {
        view.showSuccessMessage()
    }

    /**
     * Prices and the savings title are shown only when a yearly product id exists, but the options
     * are shown for any non-null subscription; null shows the unavailable state.
     */
    override fun showSubscriptionPrices() {
        val selectedSubscription = subscriptionLiveData.value
        if (selectedSubscription != null) {
            if (!TextUtils.isEmpty(selectedSubscription.getProductId("yearly"))) {
                val monthPrice = selectedSubscription.getPrice("monthly")
                val yearPrice = selectedSubscription.getPrice("yearly")
                val saveTitle = selectedSubscription.getSavingsTitle(monthPrice, yearPrice)
                view.showSubscriptionPrices(monthPrice, yearPrice, saveTitle)
            }
            view.showSubscriptionOptions()
        } else {
            view.showSubscriptionsUnavailable()
        }
    }

    override fun showSyncDialog() {
        view.showSyncDialog()
    }

    /**
     * The flag goes straight to the sync service helper's reloadAllData; reloadAllData below
     * always passes false.
     */
    override fun reloadData(termiusUser: Boolean) {
        SAFactory.getInstance().getSyncServiceHelper().reloadAllData(termiusUser)
    }

    override fun reloadAllData() {
        reloadData(false)
    }

    override fun loadUserProfile() {
        profileInteractor.loadUserProfile()
    }

    override fun refreshAccount() {
        profileInteractor.refreshAccount()
    }

    override fun openPurchaseScreen() {
        view.openPurchaseScreen()
    }

    /**
     * Called from interactor code; the launch runs the dialog work on the main dispatcher and is
     * cancelled with the ViewModel.
     */
    override fun onChangeEmailBadRequest(
        email: String,
        emailErrorMessage: String,
        passwordErrorMessage: String
    ) {
        viewModelScope.launch {
            view.hideLoadingDialog()
            view.showChangeEmailDialog(email, emailErrorMessage, passwordErrorMessage)
        }
    }

    override fun onOnCurrentEmailForChangeResult(email: String) {
        // Empty strings for both error messages open the dialog with no errors shown.
        viewModelScope.launch { view.showChangeEmailDialog(email, "", "") }
    }

    override fun onChangeUsernameSuccessful() {
        viewModelScope.launch {
            view.hideLoadingDialog()
            view.showUsernameChanged()
        }
    }

    /**
     * The account content is hidden while loading, but hideLoading only hides the progress bar and
     * leaves the content hidden.
     */
    override fun showLoading() {
        view.showProgressBar()
        view.hideAccountContent()
    }

    override fun hideLoading() {
        view.hideProgressBar()
    }

    override fun hideProgress() {
        view.hideProgressDialog()
    }

    override fun hideDialog() {
        view.hideProgressDialog()
    }

    override fun showToast(text: String) {
        view.showToast(text)
    }

    override fun onReloadDataFeatureIsAvailable() {
        viewModelScope.launch {
            profileInteractor.reloadData()
        }
    }

    override fun showCryptoNetworkError() {
        view.showCryptoNetworkError()
    }

    override fun showOutdatedAppError() {
        view.dismissProgress()
        val errorMessage =
            TermiusApplication.getTermiusAppContext().getString(R.string.outdated_app_error_message)
        view.showErrorMessage(errorMessage)
    }

    /**
     * An empty password shows its error and never starts the progress indicator or the interactor
     * call.
     */
    override fun validatePassword(password: String) {
        if (TextUtils.isEmpty(password)) {
            view.showEmptyPasswordError()
        } else {
            view.showPasswordValidationProgress()
            viewModelScope.launch {
                passwordInteractor.validatePassword(password)
            }
        }
    }

    override fun openChangeEmailScreen() {
        view.openChangeEmailScreen()
    }

    /**
     * The progress message is shown at once, before the coroutine starts the email change.
     */
    override fun changeEmail(newEmail: String, password: String) {
        view.showProgressMessage(TermiusApplication.getTermiusAppContext().getString(R.string.progressdialog_login))
        viewModelScope.launch {
            migrationInteractor.changeEmail(newEmail, password)
        }
    }

    /**
     * The restore control is turned off first; with a null subscription nothing else runs and it
     * stays off, since in this class only the empty-token path of onSubscriptionPeriodSelected
     * turns it back on.
     */
    override fun onRestoreSubscriptionsButtonClicked() {
        view.setRestoreSubscriptionsEnabled(false)
        val selectedSubscription = subscriptionLiveData.value
        if (selectedSubscription != null) {
            val sku = selectedSubscription.getSku()
            viewModelScope.launch {
                billingInteractor.restoreSubscriptions(sku)
            }
        }
    }

    /**
     * An empty token or SKU shows the billing-unavailable message and turns restore back on.
     * Otherwise "old" goes to purchaseOldPlan, and any other string is passed to purchase as the
     * period.
     */
    override fun onSubscriptionPeriodSelected(subscriptionPeriod: String) {
        val selectedSubscription = subscriptionLiveData.value
        if (selectedSubscription != null) {
            val token: String? = selectedSubscription.getPurchaseToken()
            val sku: String? = selectedSubscription.getSku()
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sku)) {
                view.showBillingUnavailableMessage()
                view.setRestoreSubscriptionsEnabled(true)
            } else {
                if ("old" == subscriptionPeriod) {
                    selectedSubscription.purchaseOldPlan()
                } else {
                    selectedSubscription.purchase(subscriptionPeriod)
                }
            }
        }
    }

    override fun onChangePasswordButtonClicked() {
        viewModelScope.launch {
            view.openChangePasswordScreen()
        }
    }

    override fun onChangeUserButtonClicked() {
        viewModelScope.launch {
            migrationInteractor.changeUser()
        }
    }

    /**
     * The stored two-factor flag, false when missing, picks the screen: true opens the disable
     * screen, false the enable screen, and both receive the token.
     */
    override fun onTokenReceived(token: String) {
        view.dismissProgress()
        view.hidePasswordDialog()
        val isTwoFactorEnabled: Boolean = TermiusStorage.getInstance().insensitiveKeyValueRepository
            .getBoolean("settings_two_factor_enabled", false)
        if (isTwoFactorEnabled) {
            view.openTwoFactorDisableScreen(token)
        } else {
            view.openTwoFactorEnableScreen(token)
        }
    }

    override fun onAuthyCode(code: String) {
        view.showAuthyProgress()
        viewModelScope.launch {
            migrationInteractor.sendAuthyCode(code)
        }
    }

    /**
     * Only 0 and 1 have their own color pairs; every other value, negatives included, gets the
     * last pair.
     */
    override fun setColorScheme(colorScheme: Int) {
        when (colorScheme) {
            0 -> view.applyColorScheme(
                R.color.palette_dark_grey_1,
                R.color.palette_light_grey_2
            )
            1 -> view.applyColorScheme(
                R.color.palette_white,
                R.color.palette_light_grey_2
            )
            else -> view.applyColorScheme(
                R.color.palette_white,
                R.color.palette_white_4
            )
        }
    }

    override fun openSubscriptionScreen() {
        view.openSubscriptionScreen()
    }

    /**
     * Sign-in here uses a different request code than onTwoFactorSettingsClicked and
     * showSignInScreen.
     */
    override fun openTwoFactorSettings() {
        val isLoggedIn: Boolean = TermiusStorage.getInstance().isLoggedIn()
        if (isLoggedIn) {
            view.openTwoFactorSettingsScreen()
        } else {
            view.openSignInScreen(114)
        }
    }

    override fun loadSubscriptions() {
        profileInteractor.loadSubscriptions()
    }

    override fun showSignInScreen() {
        view.openSignInScreen(105)
    }

    override fun onSyncingIsNotRunningNow() {
        viewModelScope.launch {
            profileInteractor.startSync()
        }
    }

    override fun showRestoreScreen() {
        view.showRestoreScreen()
    }

    override fun requestCode() {
        viewModelScope.launch {
            view.showRequestCodeScreen()
        }
    }

    override fun showProgress() {
        view.showProgressDialog()
    }

    override fun onTwoFactorSettingsClicked() {
        val isLoggedIn: Boolean = TermiusStorage.getInstance().isLoggedIn()
        if (isLoggedIn) {
            view.openTwoFactorAuthScreen()
        } else {
            view.openSignInScreen(108)
        }
    }

    override fun showPasswordScreen() {
        view.showPasswordScreen()
    }

    /**
     * The toggle value becomes skipRefresh, so the profile is fetched only when the toggle is
     * false and the internet is available.
     */
    override fun onTwoFactorToggled(twoFactorToggled: Boolean) {
        ConnectivityChecker.checkInternetConnection(SubscriptionRefreshCallback(twoFactorToggled))
    }

    override fun showError(message: String) {
        view.dismissProgress()
        view.showErrorMessage(message)
    }

    override fun showMigrationError() {
        view.dismissProgress()
        val errorMessage =
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_migration_unexpected_error)
        view.showErrorMessage(errorMessage)
    }

    override fun showInvalidPasswordError() {
        view.dismissProgress()
        val errorMessage =
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_migration_invalid_password)
        view.showErrorMessage(errorMessage)
    }

    override fun hideErrorMessage() {
        view.hideErrorMessage()
    }

    override fun showCryptoNetworkError2() {
        view.dismissProgress()
        val errorMessage =
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_network_error)
        view.showErrorMessage(errorMessage)
    }

    override fun hideSyncIndicator() {
        view.hideSyncIndicator()
    }

    /**
     * Order: user info is cleared and the subscription state reset before the account refresh, so
     * the refresh starts from cleared state.
     */
    override fun clearSession() {
        profileInteractor.clearUserInfo()
        profileInteractor.resetSubscriptionState()
        profileInteractor.refreshAccount()
    }

    override fun onStop() {
        profileInteractor.onStop()
    }

    /**
     * The account observer is attached in onStart, while onResume and onStop pass the lifecycle on
     * to the profile interactor.
     */
    override fun onStart() {
        observeUserData()
    }

    override fun onResume() {
        profileInteractor.onResume()
    }

    /**
     * Public entry point to the same re-subscription onStart performs.
     */
    fun observeUserUpdates() {
        observeUserData()
    }

    companion object {
    }

    /**
     * Each interactor gets this object as its callback. The migration and password interactors are
     * each given their own TokenRequestHandler, and all shared storage comes from the
     * TermiusStorage singleton.
     */
    init {
        accountInteractor = UserAccountInteractorImpl(
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            TermiusStorage.getInstance().keyValueStorage,
            TermiusStorage.getInstance(),
            this
        )
        profileInteractor = ProfileInteractor(
            TermiusStorage.getInstance(),
            TermiusStorage.getInstance().insensitiveKeyValueRepository,
            this
        )
        billingInteractor = BillingInteractor(this)
        migrationInteractor = MigrationInteractor(
            AppState.apiClientFactory,
            TokenRequestHandler(LoginRepository(), ClientInfoProvider()),
            AccountRepository(
                AppState.httpClient,
                AppState.dispatcher
            ),
            TermiusStorage.getInstance(),
            TermiusStorage.getInstance().keyValueStorage,
            this
        )
        passwordInteractor = PasswordInteractor(
            this,
            AppState.apiClientFactory,
            TokenRequestHandler(LoginRepository(), ClientInfoProvider()),
            TermiusStorage.getInstance()
        )
    }
}

/** The card's account facts, kept by the account sync (SyncServiceHelper) beside the account state. */
private class AccountCard(
    val emailConfirmed: Boolean,
    val email: String,
    val username: String,
    val planName: String,
    val expirationDate: String
) {
    companion object {
        /**
         * Builds a new card from the storage singleton on each call; the email comes from the
         * stored API key's username and is empty when there is no key.
         */
        fun stored(): AccountCard {
            val storage = TermiusStorage.getInstance()
            val prefs = storage.insensitiveKeyValueRepository
            return AccountCard(
                prefs.getBoolean("key_account_email_confirmed", false),
                storage.apiKey?.username ?: "",
                prefs.getString("key_account_username", "") ?: "",
                prefs.getString("key_account_user_type", "") ?: "",
                prefs.getString("key_user_account_period_until", "") ?: ""
            )
        }
    }
}
