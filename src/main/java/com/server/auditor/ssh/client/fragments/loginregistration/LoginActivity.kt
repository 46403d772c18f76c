/*
 * Runs the login and registration flow as an Activity that implements the presenter's view
 * interface. The presenter comes from a ViewModelProvider and is attached in onCreate with the
 * launch intent. From then on it drives the UI by calling back into these methods: screen swaps,
 * progress, two-factor input, activity results and finishing. Every screen swap replaces the
 * fragment in the same container and then restyles the status bar. Dialog updates are queued with
 * launchWhenResumed, so they run only while the activity is resumed. The lateinit fields are set
 * in onCreate, so no view callback may run before it.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2FaDialog
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.presenters.auth.LoginRegistrationViewModel
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder

class LoginActivity : TransparentStatusBarActivity(), LoginPresenter.LoginView2 {

    private lateinit var loginViewModel: LoginViewModel

    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private lateinit var userProfile2FaDialog: UserProfile2FaDialog

    private lateinit var presenter: LoginPresenter

    override fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showProgress() {
        // launchWhenResumed suspends until the activity is resumed. The isShowing check keeps
        // repeated presenter calls from stacking a second progress dialog.
        lifecycleScope.launchWhenResumed {
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(this@LoginActivity)
            }
        }
    }

    override fun hideProgress() {
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun disableInput() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setProgressVisible(true)
        }
    }

    override fun enableInput() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setProgressVisible(false)
        }
    }

    fun dismiss2FaProgress() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.dismiss()
        }
    }

    /**
     * Only installs the code listener on the two-factor dialog. A code the user enters is passed
     * straight to the presenter for verification.
     */
    override fun showTwoFactorCodeInput() {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setCodeListener(object : UserProfile2FaDialog.CodeListener {
                override fun onCodeEntered(code: String) {
                    presenter.onTwoFactorCodeSubmit(code)
                }
            })
        }
    }

    override fun showTwoFactorError(error: String?) {
        lifecycleScope.launchWhenResumed {
            userProfile2FaDialog.setErrorMessage(error)
        }
    }

    fun openEncryptionLearnMore() {
        val urlString = getString(R.string.learn_more_about_encryption_link)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        // resolveActivity returns null when no installed app can view the URL. In that case the
        // URL is shown as dialog text so the user can still open it by hand.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(urlString)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showWelcomeScreen() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.login_screen_root, LoginHostFragment())
            .commit()
        // The welcome and login screens always use style 1, while registration and sync settings
        // use the style saved in storage.
        setTransparentStatusBar(this, 1)
    }

    override fun showLoginScreen() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.login_screen_root, LoginFragment())
            .commit()
        setTransparentStatusBar(this, 1)
    }

    override fun showRegistrationScreen() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.login_screen_root, LoginFragmentFactory.create())
            .commit()
        setTransparentStatusBar(this, TermiusStorage.getInstance().statusBarStyle)
    }

    override fun showSyncSettingsScreen() {
        // Queued like the other dialog calls, so the 2FA dialog closes once the activity is
        // resumed.
        dismiss2FaProgress() // the login went through
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.login_screen_root, LoginSettingsFragment())
            .commit()
        setTransparentStatusBar(this, TermiusStorage.getInstance().statusBarStyle)
    }

    override fun launchIntentForResult(intent: Intent, requestCode: Int) {
        // The result comes back through onActivityResult, which forwards it to the presenter along
        // with the same request code.
        super.startActivityForResult(intent, requestCode)
    }

    override fun hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        currentFocus?.let {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    override fun showResetPasswordScreen() {
        val email = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.forgot_password)
            .setView(email)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.onResetPasswordSubmit(email.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun finishWithResult(resultCode: Int) {
        // The result code goes to whichever activity started this one for a result.
        this.setResult(resultCode)
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // super runs first, then the presenter handles request codes it issued through
        // launchIntentForResult.
        presenter.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Secure screen
        val termiusStorage = TermiusStorage.getInstance()
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // storage setting is on.
        if (termiusStorage.isSecureScreenEnabled) {
            window?.let {
                it.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        setContentView(R.layout.login_activity_layout)
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
        userProfile2FaDialog = UserProfile2FaDialog(this)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The cast requires the shared view model to implement LoginPresenter. attachMainView is
        // called last so both dialogs already exist when the presenter calls back.
        presenter = ViewModelProvider(this).get(LoginRegistrationViewModel::class.java) as LoginPresenter
        presenter.attachMainView(this, intent)
    }

    override fun onBackPressed() {
        // super is not called, so the presenter alone decides what back does, including whether
        // the activity finishes.
        presenter.onBackClick()
    }

    override fun onDestroy() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Showing dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // activity.
        if (userProfile2FaDialog.isShowing) userProfile2FaDialog.dismiss()
        if (progressDialogBuilder.isShowing) progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    private fun setTransparentStatusBar(activity: AppCompatActivity, statusBarStyle: Int) {
        // On API 23 and up the window draws its own bar background with a transparent colour, and
        // the layout flags let content extend under the status bar. Older versions fall back to
        // the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, true)
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            activity.window.statusBarColor = Color.TRANSPARENT
            activity.window.decorView.systemUiVisibility = getSystemUiFlags(statusBarStyle) or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, false)
            setWindowFlag(activity.window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }
    }

    private fun setWindowFlag(win: Window, bits: Int, on: Boolean) {
        val winParams = win.attributes
        // Example: flags 0b0110 with bits 0b0100 and on=false gives 0b0010, and on=true gives
        // 0b0110. Assigning attributes back is what applies the change to the window.
        if (on) winParams.flags = winParams.flags or bits else winParams.flags = winParams.flags and bits.inv()
        win.attributes = winParams
    }

}
