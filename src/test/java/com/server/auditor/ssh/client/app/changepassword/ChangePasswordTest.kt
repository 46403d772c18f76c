/*
 * Drives the change-password screen end to end against an in-process stub server. Each test seeds
 * an account and stores its API key so that the drawer offers the entry, then builds the real
 * activity from the intent the drawer started. The first test walks the new-password checks (weak,
 * breached, accepted) and submits. It then shows through the login screen that only the new
 * password works. The second test checks the wrong-old-password error and the throttling after
 * repeated failures.
 */
package com.server.auditor.ssh.client.app.changepassword

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.loginregistration.LoginSettingsFragment
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor

/** Changing the password from the drawer's "Change password" entry, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    /**
     * Created with each test instance, and JUnit makes one instance per test method, so every test
     * gets its own empty server, which is stopped after it.
     */
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun changesThePasswordAndOnlyTheNewOneLogsIn() {
        // The returned account is kept so its salt can be compared with the locally stored key
        // after the change.
        val account = server.addAccount(EMAIL, OLD, null)
        val screen = openFromDrawer()
        val button = screen.findViewById<View>(R.id.change_password_button)
        screen.findViewById<EditText>(R.id.old_password).setText(OLD)
        screen.findViewById<EditText>(R.id.new_password).setText("password1")
        // A weak new password keeps the button disabled and shows the strength warning, even
        // though the old password is correct.
        assertFalse(button.isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.password_strength_warning).visibility)

        // Adds BREACHED to the stub's breach list with a count of 3. The password is strong, so
        // the button enables, and only the explicit breach check disables it again.
        server.breaches().add(BREACHED, 3)
        screen.findViewById<EditText>(R.id.new_password).setText(BREACHED)
        assertTrue(button.isEnabled)
        screen.findViewById<View>(R.id.check_password_hibp_events).performClick()
        val warning = screen.findViewById<TextView>(R.id.password_strength_warning)
        // The breach lookup is answered off the main thread, so the warning text is polled rather
        // than read at once.
        waitFor { warning.text == screen.getString(R.string.password_was_breached_message) }
        assertFalse(button.isEnabled)

        screen.findViewById<EditText>(R.id.new_password).setText(NEW)
        assertTrue(button.isEnabled)
        button.performClick()
        // A successful change finishes the activity, so the toast and the stored key are checked
        // only after that.
        waitFor { screen.isFinishing }
        assertEquals(screen.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast())
        // the local keys follow the salts that the server now hands out
        assertEquals(account.salt, TermiusStorage.getInstance().apiKey!!.base64Salt)

        // Clears the stored key so that the following logins start from a logged-out state.
        TermiusStorage.getInstance().apiKey = null
        val login = openLogin()
        submitLogin(login, OLD)
        // The old password must now be refused with the visible login error.
        waitFor { login.findViewById<View>(R.id.login_error).visibility == View.VISIBLE }
        submitLogin(login, NEW)
        // Reaching the sync-settings fragment shows that the new password was accepted.
        waitFor { login.supportFragmentManager.findFragmentById(R.id.login_screen_root) is LoginSettingsFragment }
    }

    @Test
    fun wrongOldPasswordIsShownAndRepeatedOnesAreThrottled() {
        server.addAccount(EMAIL, OLD, null)
        val screen = openFromDrawer()
        val oldField = screen.findViewById<EditText>(R.id.old_password)
        screen.findViewById<EditText>(R.id.new_password).setText(NEW)
        // The new password is acceptable, so the click reaches the server and only the old
        // password can be wrong.
        oldField.setText("battery staple")
        screen.findViewById<View>(R.id.change_password_button).performClick()
        waitFor { oldField.error == screen.getString(R.string.error_old_password) }
        // Focus is moved to the field that holds the error.
        assertTrue(oldField.hasFocus())
        assertFalse(screen.isFinishing)

        // Four more wrong attempts, five in all. Each clears the error and polls until it is set
        // again, so every attempt is answered before the next one.
        repeat(4) {
            oldField.error = null
            screen.findViewById<View>(R.id.change_password_button).performClick()
            waitFor { oldField.error != null }
        }
        // blocked now, even with the right password
        oldField.setText(OLD)
        // Even the correct old password now gets the throttle message, and the screen stays open.
        screen.findViewById<View>(R.id.change_password_button).performClick()
        waitFor { oldField.error == "Too many attempts. Try again in a minute." }
        assertFalse(screen.isFinishing)
    }

    /**
     * The key is stored before the drawer is built, because the change-password item's visibility
     * is asserted right after setup. The item click only records the started intent, which is then
     * built into the real activity.
     */
    private fun openFromDrawer(): ChangePasswordActivity {
        val account = server.account(EMAIL)
        TermiusStorage.getInstance().apiKey = ApiKey(EMAIL, account.apiKey, account.salt, account.hmacSalt)
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        assertTrue(drawer.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.change_password).isVisible)
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.change_password))
        val intent: Intent = shadowOf(drawer).nextStartedActivity
        return Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
    }

    private fun openLogin(): LoginActivity {
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.login))
        // The drawer starts the login screen for a result, so the intent is taken from the
        // for-result record.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(drawer).nextStartedActivityForResult.intent).setup().get()
    }

    /**
     * Does not idle the looper; callers poll for the outcome.
     */
    private fun submitLogin(login: LoginActivity, password: String) {
        login.findViewById<EditText>(R.id.email).setText(EMAIL)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
    }


    /**
     * OLD is the seeded password and NEW the accepted replacement. BREACHED is strong but is added
     * to the breach list in the first test.
     */
    private companion object {
        const val EMAIL = "ann@example.com"
        const val OLD = "correct horse"
        const val NEW = "violet quarry lantern 58"
        const val BREACHED = "amber falcon meadow 91"
    }
}
