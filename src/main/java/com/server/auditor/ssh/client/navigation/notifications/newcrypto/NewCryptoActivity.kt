/*
 * Builds a checking interactor and a migration interactor from storage, the sync REST interface
 * and the sync helper, and serves as the view for both through two inner callback classes. The
 * check starts as soon as the screen is created. Its outcome either reveals the password form or
 * ends the flow with a status message. The migrate button passes the typed passwords to the
 * migration interactor, whose callbacks drive the progress indicator, the button's state and
 * label, and the error text.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.crystalnix.terminal.utils.LogUtils
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.interactor.NewCryptoCheckingSetupInteractor
import com.server.auditor.ssh.client.app.interactor.NewCryptoMigrationInteractor
import com.server.auditor.ssh.client.app.repositories.CheckingSetupRepository
import com.server.auditor.ssh.client.app.setup.ChangePasswordModelProvider
import com.server.auditor.ssh.client.app.setup.ChangeUpdatedAtRepository
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.CurrentApiKeyRepository
import com.server.auditor.ssh.client.app.setup.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.setup.MigrateToNewCryptoRepository
import com.server.auditor.ssh.client.app.setup.SrpSaltApiRepository
import com.server.auditor.ssh.client.app.setup.SyncDbInvalidationRepository
import com.server.auditor.ssh.client.app.setup.TeamInfoRepository
import com.server.auditor.ssh.client.app.setup.TimerRepository
import com.server.auditor.ssh.client.encryption.EncryptionApiHelper
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.repositories.PersonalEncryptionKeySetStoreRepository
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepository
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.HistoryLoader
import com.server.auditor.ssh.client.repositories.HistorySender
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository
import com.server.auditor.ssh.client.repositories.schemaversion.CryptoRegenerateApiRepository
import com.server.auditor.ssh.client.repositories.schemaversion.DevicePasswordRecoveryApiRepository
import com.server.auditor.ssh.client.repositories.schemaversion.EncryptionSchemaVersionRepository
import com.server.auditor.ssh.client.repositories.schemaversion.SecurityTokenApiRepository
import com.server.auditor.ssh.client.repositories.team.IsTeamOwnerRepository
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import kotlinx.coroutines.launch

/**
 * The move to the new encryption, started from its in-app notification (int extra "action_id"): the
 * check of the account comes first, then the password step migrates it.
 */
class NewCryptoActivity : TransparentStatusBarActivity() {

    /**
     * All views are looked up once in onCreate and shared by both callback classes.
     */
    private lateinit var status: TextView
    private lateinit var progress: View
    private lateinit var form: View
    private lateinit var password: EditText
    private lateinit var newPassword: EditText
    private lateinit var error: TextView
    private lateinit var migrateButton: Button
    private lateinit var migration: NewCryptoMigrationInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_crypto_activity)
        setTitle(R.string.new_crypto_title)
        status = findViewById(R.id.new_crypto_status)
        progress = findViewById(R.id.new_crypto_progress)
        form = findViewById(R.id.new_crypto_password_form)
        password = findViewById(R.id.new_crypto_password)
        newPassword = findViewById(R.id.new_crypto_new_password)
        error = findViewById(R.id.new_crypto_error)
        migrateButton = findViewById(R.id.new_crypto_migrate_button)

        val storage = TermiusStorage.getInstance()
        // Without a REST interface the screen closes before any interactor is built or any
        // listener is set, so nothing can reach the unset migration field.
        val api = AppState.apiClientFactory.syncRestInterface ?: return finish()
        val settings = storage.insensitiveKeyValueRepository
        val syncHelper = SAFactory.getInstance().syncServiceHelper
        // Reports to CheckingStep. The key-set fetcher receives the stored API key when it is
        // built, so it uses the key present at the moment the screen opens.
        val checking = NewCryptoCheckingSetupInteractor(
            CheckingStep(), CheckingSetupRepository(api), IsTeamOwnerRepository(settings),
            EncryptionSchemaVersionRepository(settings), SyncServiceWatchRepository(syncHelper), HistoryLoader(syncHelper),
            FetchKeySetApiRepository(EncryptionApiHelper().apply { apiKey = storage.apiKey }),
            PersonalEncryptionKeySetStoreRepository(storage.keyValueStorage)
        )
        // Reports to MigrationStep, and shares the settings store, the sync helper and
        // AppState.gson with the checking interactor.
        migration = NewCryptoMigrationInteractor(
            MigrationStep(), ClientInfoProvider(), SrpSaltApiRepository(api), CurrentApiKeyRepository(storage),
            ChangePasswordModelProvider(), ChangeUpdatedAtRepository(), SecurityTokenApiRepository(api, AppState.gson),
            CryptoRegenerateApiRepository(api), DevicePasswordRecoveryApiRepository(api, AppState.gson),
            MigrateToNewCryptoRepository(api, AppState.gson), SyncDbInvalidationRepository(settings),
            SyncServiceWatchRepository(syncHelper), ClearRemoteHistoryRepository(api), HistorySender(syncHelper),
            TimerRepository(), InAppNotificationsCacheRepository(settings, AppState.gson), EncryptionHelper(),
            LogUtils.ExceptionLogger(), TeamInfoRepository(storage)
        )
        // The stored team id is passed once, before any migration can start.
        migration.setTeamId(storage.teamId)
        // The listener is set before the check ends. The form around it is made visible by
        // showPasswordStep or showEnterPassword.
        migrateButton.setOnClickListener { onMigrateClick() }
        lifecycleScope.launch { checking.runChecking() }
    }

    /**
     * Only the current password is checked here; the new password may be empty.
     */
    private fun onMigrateClick() {
        val current = password.text.toString()
        val new = newPassword.text.toString()
        // An empty current password shows the invalid-password message and starts nothing, so the
        // button stays enabled.
        if (current.isEmpty()) {
            error.setText(R.string.new_crypto_invalid_password)
            return
        }
        error.text = ""
        progress.visibility = View.VISIBLE
        // The button is disabled before the call so a second tap cannot start a parallel
        // migration. MigrationStep enables it again through hideLoading or enableResend.
        migrateButton.isEnabled = false
        lifecycleScope.launch {
            // An empty new password keeps the current one. For example, current "abc" with new ""
            // calls startEnterPasswordMigration("abc", ...), while new "xyz" calls
            // startNewPasswordMigration("abc", "xyz", ...). The activity's scope is passed on for
            // the interactor's use.
            if (new.isEmpty()) {
                migration.startEnterPasswordMigration(current, lifecycleScope)
            } else {
                migration.startNewPasswordMigration(current, new, lifecycleScope)
            }
        }
    }

    /**
     * Every status, whether final or intermediate, also hides the progress indicator.
     */
    private fun showStatus(text: CharSequence) {
        status.text = text
        progress.visibility = View.GONE
    }

    /** The check's step: its outcome leads to the password step, or ends the flow with a message. */
    private inner class CheckingStep : NewCryptoCheckingSetupInteractor.Callback {
        /**
         * Both the up-to-date and the stale outcomes let the user continue to the password form;
         * only the message differs.
         */
        override fun onUpToDate() = showPasswordStep(getString(R.string.new_crypto_ready))

        /**
         * Device names are joined with ", " and a null name becomes empty. For example, the names
         * "laptop" and null give "laptop, ".
         */
        override fun onStaleDevicesFound(devices: List<StaleDeviceObject>) =
            showPasswordStep(getString(R.string.new_crypto_stale_devices, devices.joinToString { it.name.orEmpty() }))

        /**
         * Devices and members go on two lines separated by a newline, and member emails are joined
         * the same way as names.
         */
        override fun onStaleObjectsFound(devices: List<StaleDeviceObject>, members: List<StaleMemberObject>) =
            showPasswordStep(
                getString(R.string.new_crypto_stale_devices, devices.joinToString { it.name.orEmpty() }) + "\n" +
                    getString(R.string.new_crypto_stale_members, members.joinToString { it.email.orEmpty() })
            )

        /**
         * These three outcomes end on a message and do not reveal the form, so no migration can
         * start from them. An error and a failed check share one message.
         */
        override fun onMigrationAlreadyDone() = showStatus(getString(R.string.new_crypto_already_migrated))
        override fun onError() = showStatus(getString(R.string.new_crypto_check_failed))
        override fun onCheckFailed() = showStatus(getString(R.string.new_crypto_check_failed))

        private fun showPasswordStep(text: String) {
            showStatus(text)
            form.visibility = View.VISIBLE
        }
    }

    /** The password step: the existing password migrates the account, a new one changes it on the way. */
    private inner class MigrationStep : NewCryptoMigrationInteractor.CryptoMigrationView {
        override fun showEnterPassword() {
            form.visibility = View.VISIBLE
        }

        /**
         * Progress and the button always change together, so a migration cannot be started a
         * second time while one is running.
         */
        override fun showLoading() {
            progress.visibility = View.VISIBLE
            migrateButton.isEnabled = false
        }

        override fun hideLoading() {
            progress.visibility = View.GONE
            migrateButton.isEnabled = true
        }

        /**
         * Both fields are emptied and the invalid-password message is shown, so the user types the
         * current password again.
         */
        override fun resetInput() {
            password.text.clear()
            newPassword.text.clear()
            error.setText(R.string.new_crypto_invalid_password)
        }

        /**
         * No connection only ends loading and enables the button again; it sets no message.
         */
        override fun showNoConnection() = hideLoading()
        override fun showNetworkError() = showError(getString(R.string.new_crypto_network_error))
        override fun showBadRequestError() = showError(getString(R.string.new_crypto_bad_request))
        override fun showSecurityTokenError(message: String) = showError(message)
        override fun showDevicePasswordError() = showError(getString(R.string.new_crypto_device_password_error))
        override fun showForbiddenError() = showError(getString(R.string.new_crypto_forbidden))
        override fun showRegenerateError() = showError(getString(R.string.new_crypto_regenerate_error))
        /**
         * Only the error text changes; progress and the button keep their current state.
         */
        override fun showThrottleMessage(text: String) {
            error.text = text
        }

        /** The countdown stands on the migrate button, which waits until it ends. */
        override fun showTimerText(text: String) {
            // Returning to normal takes two calls: hideResendTimer restores the label and
            // enableResend enables the button.
            progress.visibility = View.GONE
            migrateButton.isEnabled = false
            migrateButton.text = text
        }

        override fun hideResendTimer() {
            migrateButton.setText(R.string.new_crypto_migrate)
        }

        /**
         * Clears the error so a throttle message does not stay after the wait ends.
         */
        override fun enableResend() {
            migrateButton.isEnabled = true
            error.text = ""
        }

        /**
         * The form is hidden and the status shows completion; showStatus also hides progress.
         */
        override fun onMigrationCompleted() {
            form.visibility = View.GONE
            showStatus(getString(R.string.new_crypto_completed))
        }

        /**
         * Every error enables the button again through hideLoading, so the user can retry.
         */
        private fun showError(text: String) {
            error.text = text
            hideLoading()
        }
    }
}
