/*
 * Renders the account screen and carries out what UserProfileViewModel asks of it as a
 * UserProfileScreenView. onViewCreated binds the view model, offers it billing when available and
 * wires every button to a view model call. onStart loads the profile, onResume registers the view
 * model for sync updates and onStop removes it. The view model answers through the interface
 * methods, which show account details, prices, progress dialogs and errors. Enabling or disabling
 * two-factor authentication and changing the username post straight to the server through
 * AccountRepository inside the view's lifecycle scope.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.contracts.UserProfileScreenView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.TeamTrialInfo
import com.server.auditor.ssh.client.network.account.AccountRepository
import kotlinx.coroutines.launch

/** The account screen, from the drawer's "Account" entry; UserProfileViewModel drives it. */
class UserProfileFragment : Fragment(), UserProfileScreenView, TitleProvider {

    /**
     * Scoped to this fragment rather than the activity, so its state lives as long as this
     * fragment does.
     */
    private lateinit var viewModel: UserProfileViewModel
    /**
     * There is at most one progress dialog at a time: showProgressMessage replaces it and
     * hideProgressDialog clears it.
     */
    private var progressDialog: AlertDialog? = null
    private var passwordDialog: AlertDialog? = null
    /**
     * Holds the field of the last two-factor password dialog, so that showEmptyPasswordError can
     * mark it.
     */
    private var passwordField: EditText? = null
    /**
     * One repository per fragment instance, built from the app-wide HTTP client and dispatcher.
     */
    private val accountRepository = AccountRepository(AppState.httpClient, AppState.dispatcher)

    override fun getTitleResId(): Int = R.string.account

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_profile_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        // setView comes before any view model call below, so answers from those calls have a view
        // to reach.
        viewModel.setView(this)
        // A purchase made in the store goes to the server the way a restored one does; without billing there is none.
        viewModel.subscriptionLiveData.value =
            Subscription { viewModel.onRestoreSubscriptionsButtonClicked() }.takeIf { it.isBillingAvailable() }
        viewModel.showSubscriptionPrices()
        click(R.id.sync_button) { viewModel.startFullSync() }
        click(R.id.reload_button) { viewModel.reloadAllData() }
        click(R.id.buy_monthly_button) { viewModel.checkMonthlySubscription() }
        click(R.id.buy_yearly_button) { viewModel.checkYearlySubscription() }
        click(R.id.restore_button) { viewModel.onRestoreSubscriptionsButtonClicked() }
        click(R.id.change_email_button) { viewModel.openChangeEmailScreen() }
        click(R.id.change_password_button) { viewModel.onChangePasswordButtonClicked() }
        click(R.id.change_username_button) { viewModel.onChangeUserButtonClicked() }
        click(R.id.two_factor_button) { viewModel.onTwoFactorSettingsClicked() }
        click(R.id.team_keys_button) {
            // Replaces the content frame with the team keys screen and adds the swap to the back
            // stack, so Back returns to this account screen.
            parentFragmentManager.beginTransaction().replace(R.id.content_frame, MemberKeyConfirmationFragment())
                .addToBackStack(null).commit()
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
        // The profile is loaded on every start, so coming back from another screen shows fresh
        // data.
        viewModel.loadUserProfile()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        // Registered on each resume and removed in onStop, so sync updates reach the screen while
        // it is visible.
        viewModel.registerSyncListener()
    }

    override fun onStop() {
        viewModel.onStop()
        // Undoes registerSyncListener; the view model itself is the registered listener.
        SAFactory.getInstance().getSyncServiceHelper().removeListener(viewModel)
        super.onStop()
    }

    private fun click(id: Int, action: () -> Unit) = requireView().findViewById<View>(id).setOnClickListener { action() }

    /**
     * Sets text and visibility together. visible defaults to true, so a call without it always
     * shows the view.
     */
    private fun text(id: Int, value: String?, visible: Boolean = true) = requireView().findViewById<TextView>(id).apply {
        text = value
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun show(id: Int, visible: Boolean) {
        requireView().findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Observers registered with this owner are removed when the view is destroyed, not when the
     * fragment is.
     */
    override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun hideUserInfoProgress() = show(R.id.profile_progress, false)

    override fun showAccountInfo() {
        show(R.id.account_card, true)
        show(R.id.account_error, false)
    }

    override fun showPaidAccount(emailConfirmed: Boolean, email: String, username: String, planName: String, expirationDate: String) {
        text(R.id.account_email, email)
        show(R.id.account_email_not_confirmed, !emailConfirmed)
        // Empty strings hide their rows: no username hides the username line, and an empty
        // expiration date hides the valid-until line.
        text(R.id.account_username, username, username.isNotEmpty())
        text(R.id.account_plan, getString(R.string.profile_plan, planName))
        text(R.id.account_expiration, getString(R.string.profile_valid_until, expirationDate), expirationDate.isNotEmpty())
        // Trial info starts hidden here; a trial account fills it with setTrialInfo and reveals it
        // with showTrialInfo.
        show(R.id.account_trial_info, false)
    }

    override fun showTrialAccount(emailConfirmed: Boolean, email: String, username: String, planName: String, expirationDate: String) =
        showPaidAccount(emailConfirmed, email, username, planName, expirationDate)

    override fun setTrialInfo(trialInfo: String) {
        // The text is set but stays hidden until showTrialInfo.
        text(R.id.account_trial_info, trialInfo, false)
    }

    override fun showTrialInfo() = show(R.id.account_trial_info, true)

    override fun showTeamTrialAccount(personalAccount: PremiumAccount, team: TeamTrialInfo) {
        showAccountInfo()
        // A team trial's email and confirmation flag come from storage. The email is the stored
        // key's username, and the flag reads false when it is absent.
        val email = TermiusStorage.getInstance().apiKey?.username ?: ""
        val emailConfirmed = TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("key_account_email_confirmed", false)
        // The username and expiration are passed empty, so both rows are hidden. The plan line
        // carries the team name and the personal account's days left.
        showPaidAccount(emailConfirmed, email, "", getString(R.string.profile_team_trial, team.name, personalAccount.daysLeft), "")
        setTrialInfo(getString(R.string.profile_team_members, team.membersCount))
    }

    override fun showTeamTrialInfo() = showTrialInfo()

    override fun showExpiredAccount(account: PremiumAccount) {
        show(R.id.account_card, false)
        text(R.id.account_error, getString(R.string.profile_expired))
    }

    override fun showRestrictedAccount() {
        show(R.id.account_card, false)
        text(R.id.account_error, getString(R.string.profile_restricted))
    }

    override fun showProgressDialog() = showProgressMessage(getString(R.string.progressdialog_login))

    override fun showProgressMessage(message: String) {
        progressDialog?.dismiss()
        // The earlier dialog is dismissed first so dialogs never pile up. The new one cannot be
        // cancelled by the user, so only hideProgressDialog closes it.
        progressDialog = AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(false).show()
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
        // Cleared so that a later hide does nothing and the next show starts fresh.
        progressDialog = null
    }

    override fun hideLoadingDialog() = hideProgressDialog()

    override fun dismissProgress() = hideProgressDialog()

    override fun setSyncStatusText(text: String) {
        text(R.id.sync_status, text)
    }

    override fun setSyncEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.sync_button).isEnabled = enabled
    }

    override fun setReloadEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.reload_button).isEnabled = enabled
    }

    /** The server refused the session: the stored key goes and the user logs in again. */
    override fun logout() {
        // The stored key and session are cleared before the login activity opens, so that activity
        // starts without them.
        TermiusStorage.getInstance().apiKey = null
        TermiusStorage.getInstance().resetSession()
        openSignInScreen(105)
    }

    override fun openSignInScreen(requestCode: Int) =
        startActivityForResult(Intent(requireContext(), LoginActivity::class.java).setAction("sa_action_login"), requestCode)

    override fun showAlreadySubscribedMessage() = showToast(getString(R.string.already_subscribed))

    override fun showSubscriptionPrices(monthPrice: String?, yearPrice: String?, saveTitle: String?) {
        // A missing saving title becomes an empty string in the formatted price line.
        text(R.id.subscription_prices, getString(R.string.subscription_prices, monthPrice, yearPrice, saveTitle ?: ""))
    }

    override fun showSubscriptionOptions() = show(R.id.subscription_options, true)

    override fun showSubscriptionsUnavailable() {
        text(R.id.subscription_prices, getString(R.string.subscriptions_unavailable))
    }

    override fun showBillingUnavailableMessage() = showToast(getString(R.string.billing_unavailable))

    override fun setRestoreSubscriptionsEnabled(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.restore_button).isEnabled = enabled
    }

    override fun showToast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    override fun showSuccessMessage() = showToast(getString(R.string.changes_saved))

    override fun showErrorMessage(message: String) {
        text(R.id.account_error, message)
    }

    override fun hideErrorMessage() = show(R.id.account_error, false)

    override fun showCryptoNetworkError() = showErrorMessage(getString(R.string.new_crypto_network_error))

    override fun openChangeEmailScreen() = showChangeEmailDialog(TermiusStorage.getInstance().apiKey?.username ?: "", "", "")

    /** Asks for the new email and the password, with the server's errors under each field. */
    override fun showChangeEmailDialog(email: String, emailError: String, passwordError: String) {
        // Built in code with a fixed id. The email starts as given and shows an error only when a
        // non-empty one was passed.
        val emailField = EditText(requireContext()).apply {
            id = R.id.change_email_field
            setText(email)
            hint = getString(R.string.email_hint)
            if (emailError.isNotEmpty()) error = emailError
        }
        val password = passwordEditText(R.id.change_email_password_field)
        if (passwordError.isNotEmpty()) password.error = passwordError
        // OK passes the trimmed email and the password as typed to the view model; either button
        // closes the dialog.
        AlertDialog.Builder(requireContext()).setTitle(R.string.change_email)
            .setView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                addView(emailField)
                addView(password)
            })
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewModel.changeEmail(emailField.text.toString().trim(), password.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    private fun passwordEditText(id: Int) = EditText(requireContext()).apply {
        this.id = id
        hint = getString(R.string.password_hint)
        // A text input with the password variation, so the typed characters are masked.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    override fun openChangePasswordScreen() = startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))

    override fun openTwoFactorAuthScreen() = showPasswordScreen()

    override fun openTwoFactorSettingsScreen() = showPasswordScreen()

    /** The password is checked with the server before two-factor authentication changes. */
    override fun showPasswordScreen() {
        val field = passwordEditText(R.id.two_factor_password_field)
        passwordField = field
        // OK is created with no handler and gets its listener only after show(), because getButton
        // returns the button only once the dialog is shown.
        passwordDialog = AlertDialog.Builder(requireContext()).setTitle(R.string.two_factor_settings).setView(field)
            .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show()
        // the dialog stays up until the password is accepted
        passwordDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            viewModel.validatePassword(field.text.toString())
        }
    }

    override fun showEmptyPasswordError() {
        // Marks the field of the dialog that showPasswordScreen opened last; if there was none,
        // nothing happens.
        passwordField?.error = getString(R.string.empty_password_error)
    }

    override fun showPasswordValidationProgress() = showProgressMessage(getString(R.string.progressdialog_login))

    override fun hidePasswordDialog() {
        passwordDialog?.dismiss()
        passwordDialog = null
    }

    /** The server makes a new secret; a code of it (onAuthyCode) turns two-factor authentication on. */
    override fun openTwoFactorEnableScreen(token: String) {
        // The request runs in the view's lifecycle scope, so it is cancelled together with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch {
            val reply = accountRepository.post("api/v1/account/2fa/enable/", mapOf("token" to token))
            // On failure the server's first error is shown and nothing else happens. On success
            // the returned secret goes into the message of the code dialog.
            if (!reply.isSuccessful) return@launch showErrorMessage(reply.firstError())
            requestCode(getString(R.string.two_factor_enable_message, reply.fields["secret"]))
        }
    }

    /** Asks for a code of the authenticator app; onAuthyCode checks it with the server. */
    private fun requestCode(message: String?) {
        val code = EditText(requireContext()).apply {
            id = R.id.two_factor_code
            // Numeric input only; the code is trimmed before it reaches onAuthyCode.
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        AlertDialog.Builder(requireContext()).setTitle(R.string.two_factor_settings).setMessage(message)
            .setView(code)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onAuthyCode(code.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun openTwoFactorDisableScreen(token: String) {
        // Nothing is sent until the user confirms, and Cancel leaves two-factor authentication as
        // it is.
        AlertDialog.Builder(requireContext()).setMessage(R.string.two_factor_disable_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    val reply = accountRepository.post("api/v1/account/2fa/disable/", mapOf("token" to token))
                    // On failure only the server's first error is shown, and the view model is not
                    // told that the setting changed.
                    if (!reply.isSuccessful) return@launch showErrorMessage(reply.firstError())
                    showToast(getString(R.string.two_factor_disabled))
                    // the profile, with the two-factor setting, is fetched again
                    viewModel.onTwoFactorToggled(false)
                }
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun showAuthyProgress() = showProgressMessage(getString(R.string.progressdialog_login))

    override fun applyColorScheme(textColor: Int, backgroundColor: Int) {
        // backgroundColor is a color resource id, resolved against the current context.
        requireView().setBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColor))
    }

    override fun openSubscriptionScreen() = viewModel.showSubscriptionPrices()

    override fun openPurchaseScreen() = viewModel.showSubscriptionPrices()

    override fun showRestoreScreen() = viewModel.onRestoreSubscriptionsButtonClicked()

    /** Asks for the new user name and sends it; the server's error shows on the screen. */
    override fun showChangeUserScreen() {
        val field = EditText(requireContext()).apply {
            id = R.id.change_username_field
            // The field starts with the username currently on screen.
            setText(requireView().findViewById<TextView>(R.id.account_username).text)
        }
        AlertDialog.Builder(requireContext()).setTitle(R.string.change_username).setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                showProgressDialog()
                viewLifecycleOwner.lifecycleScope.launch {
                    val reply = accountRepository.post("api/v1/account/username/", mapOf("username" to field.text.toString()))
                    // The progress dialog shown before the request is closed here only on failure.
                    // On success, control passes to the view model, and the profile is loaded
                    // again.
                    if (!reply.isSuccessful) {
                        hideLoadingDialog()
                        return@launch showErrorMessage(reply.firstError())
                    }
                    viewModel.onChangeUsernameSuccessful()
                    viewModel.loadUserProfile()
                }
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun showUsernameChanged() = showToast(getString(R.string.username_changed))

    override fun showSyncDialog() = viewModel.startFullSync()

    /**
     * Opens the code dialog without a message, since there is no secret to show for this request.
     */
    override fun showRequestCodeScreen() = requestCode(null)

    override fun showProgressBar() = show(R.id.profile_progress, true)

    override fun hideProgressBar() = show(R.id.profile_progress, false)

    override fun hideAccountContent() = show(R.id.account_card, false)

    override fun hideSyncIndicator() = show(R.id.sync_status, false)
}
