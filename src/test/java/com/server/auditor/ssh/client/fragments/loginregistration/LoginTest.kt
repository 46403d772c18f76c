/*
 * Drives the login screen, opened from the drawer, against the stub server. A successful login is
 * followed through the sync-settings step to the finished activity, checking its result code, the
 * stored key, the derived encryption keys and the first sync. Failures cover a wrong password, an
 * empty password and a stopped server. The two-factor test goes through the code dialog with a
 * wrong code and then a right one.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.CryptoInitializer
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2FaDialog
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.Totp
import com.server.auditor.ssh.client.waitFor

/** Logging in from the drawer's "Log in" entry, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun logsInFromTheDrawer() {
        val account = server.addAccount("ann@example.com", "correct horse", null)
        val login = openLogin()
        submit(login, "ann@example.com", "correct horse")
        // a first login on this device asks for the sync settings, then derives the keys
        waitFor { login.supportFragmentManager.findFragmentById(R.id.login_screen_root) is LoginSettingsFragment }
        login.findViewById<View>(R.id.continue_button).performClick()
        waitFor { login.isFinishing }

        // 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, shadowOf(login).resultCode)
        val storage = TermiusStorage.getInstance()
        assertTrue(storage.isLoggedIn)
        assertEquals(account.apiKey, storage.apiKey!!.authorization)
        // Each key type must hold 32 bytes. An absent key would read as the empty default, length
        // 0, and fail.
        for (type in CryptoInitializer.KeyType.values()) {
            assertEquals(32, storage.keyValueStorage.getValue(type.storageName, ByteArray(0)).size)
        }
        waitFor { storage.userId == account.id } // the first sync fetched the account
    }

    @Test
    fun refusesWrongPasswordEmptyFieldAndOfflineServer() {
        server.addAccount("ann@example.com", "correct horse", null)
        val login = openLogin()
        submit(login, "ann@example.com", "battery staple")
        waitFor { login.findViewById<View>(R.id.login_error).visibility == View.VISIBLE }
        // The text is the server's unauthenticated message, shown as it is.
        assertEquals("Invalid email or password.", login.findViewById<TextView>(R.id.login_error).text.toString())

        // An empty password gets the required-field error on the password field.
        submit(login, "ann@example.com", "")
        waitFor { login.findViewById<EditText>(R.id.password).error == login.getString(R.string.required_field) }

        // With the server stopped, the login ends in the connectivity toast and nothing is stored.
        server.stop()
        submit(login, "ann@example.com", "correct horse")
        waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.toast_internet_available) }
        assertFalse(TermiusStorage.getInstance().isLoggedIn)
    }

    @Test
    fun twoFactorCodeIsAskedForAndChecked() {
        server.addAccount("ann@example.com", "correct horse", SECRET)
        val login = openLogin()
        submit(login, "ann@example.com", "correct horse")
        waitFor { ShadowDialog.getLatestDialog() is UserProfile2FaDialog }
        val dialog = ShadowDialog.getLatestDialog() as UserProfile2FaDialog

        // A code one hour ahead is refused. The dialog stays up with the server's message, and its
        // button is enabled for another try.
        enterCode(dialog, Totp.code(SECRET, System.currentTimeMillis() / 1000 + 3600))
        waitFor { dialog.isShowing && visibleTexts(dialog.window!!.decorView).contains("Invalid two-factor authentication code.") }
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled) // ready for another code

        enterCode(dialog, Totp.code(SECRET, System.currentTimeMillis() / 1000))
        // The current code is accepted: the dialog closes and the flow moves on to sync settings.
        waitFor { login.supportFragmentManager.findFragmentById(R.id.login_screen_root) is LoginSettingsFragment && !dialog.isShowing }
    }

    /**
     * The drawer starts login for a result with the sa_action_login action. Robolectric only
     * records that start, so the activity is built from the recorded intent.
     */
    private fun openLogin(): LoginActivity {
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.login))
        val intent: Intent = shadowOf(drawer).nextStartedActivityForResult.intent
        assertEquals("sa_action_login", intent.action)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun submit(login: LoginActivity, email: String, password: String) {
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        // Idles once so the click's immediate UI work has run before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enterCode(dialog: UserProfile2FaDialog, code: String) {
        dialog.findViewById<EditText>(R.id.two_factor_code).setText(code)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun visibleTexts(view: View): List<String> = com.server.auditor.ssh.client.AppLauncher.visibleText(view)


    private companion object {
        // Two-factor secret for the account; Totp derives the current and the wrong code from it.
        const val SECRET = "JBFHX9CSUMMI2IFV"
    }
}
