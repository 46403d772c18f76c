/*
 * Re-authenticates the stored account with its password through MasterPasswordContract. onCreate
 * builds the screen, takes the presenter from the activity's ViewModelProvider and registers
 * itself as its view. The login button then sends the stored username and the typed password. The
 * presenter answers through the View methods: errors appear under the form, restoreInputState and
 * dismissProgress undo the waiting state, a two-factor demand swaps the progress dialog for the
 * code dialog, and success closes the activity with RESULT_OK.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2FaDialog
import com.server.auditor.ssh.client.presenters.MasterPasswordContract
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder

/**
 * Asks for the logged-in account's password again once the server has refused its API key; the
 * main screen opens it. Finishes with RESULT_OK when the session is back.
 */
class MasterPasswordActivity : AppCompatActivity(), MasterPasswordContract.View {

    private lateinit var presenter: MasterPasswordContract
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var twoFactorDialog: UserProfile2FaDialog
    private lateinit var loginButton: View
    private lateinit var error: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.master_password_activity)
        // With no stored API key the username is empty, and both the subtitle and the login
        // request use that empty name.
        val username = TermiusStorage.getInstance().apiKey?.username.orEmpty()
        findViewById<TextView>(R.id.login_subtitle).text = getString(R.string.master_password_subtitle, username)
        val password = findViewById<EditText>(R.id.password)
        error = findViewById(R.id.login_error)
        loginButton = findViewById(R.id.login_button)
        progressDialogBuilder = ProgressDialogBuilder(getString(R.string.progressdialog_login))
        twoFactorDialog = UserProfile2FaDialog(this)
        // The presenter outlives configuration changes in the activity's ViewModelStore, so
        // setMainView runs again on each onCreate to point it at the new activity.
        presenter = ViewModelProvider(this).get(MasterPasswordPresenter::class.java)
        presenter.setMainView(this)
        loginButton.setOnClickListener {
            val pass = password.text.toString()
            // the presenter ignores a blank password, so nothing waits for an answer then
            if (pass.isNotBlank()) {
                error.visibility = View.GONE
                // The button stays disabled until restoreInputState, so a second tap cannot send
                // another request while the first waits for an answer.
                loginButton.isEnabled = false
                progressDialogBuilder.show(this)
            }
            presenter.login(username, pass)
        }
    }

    override fun restoreInputState() {
        loginButton.isEnabled = true
        twoFactorDialog.setProgressVisible(false)
    }

    override fun dismissProgress() {
        if (progressDialogBuilder.isShowing) progressDialogBuilder.dismiss()
    }

    override fun showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }

    override fun showUserScheduledToDelete(message: String) = showError(message)

    override fun showKeyGenerationError(message: String) = showError(message)

    override fun showAuthBlocked(value: Int?) = showError(getString(R.string.login_error_code, value ?: 0))

    override fun finishLogin() {
        if (twoFactorDialog.isShowing) twoFactorDialog.dismiss()
        setResult(RESULT_OK)
        finish()
    }

    override fun prepareForTwoFactor() {
        // The login progress dialog and the disabled button give way to the two-factor dialog, and
        // restoreInputState also turns off that dialog's own progress.
        dismissProgress()
        restoreInputState()
    }

    /** The first answer asks for the code; a wrong code keeps the dialog up with the server's error. */
    override fun showTwoFactorDialog(error: AuthyTokenErrorModel) {
        if (error.isAuthiCodeRequired) {
            // Each entered code shows the dialog's progress and goes to the presenter through
            // accept2Fa. restoreInputState hides that progress again.
            twoFactorDialog.setCodeListener { code ->
                twoFactorDialog.setProgressVisible(true)
                presenter.accept2Fa(code)
            }
        } else if (error.isAuthyCode) {
            twoFactorDialog.setErrorMessage(error.authyError)
        }
    }

    override fun onDestroy() {
        // Both dialogs are closed before the activity goes, so none stays attached to a destroyed
        // window.
        if (twoFactorDialog.isShowing) twoFactorDialog.dismiss()
        dismissProgress()
        super.onDestroy()
    }
}
