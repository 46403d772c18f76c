/*
 * Covers re-login after the stored API key has been revoked on the server. The key is saved
 * locally and then revoked, so the drawer's first authorized request is refused and the drawer
 * starts the master-password screen for a result. That screen is built from the recorded intent
 * and given passwords. A correct password stores the account's key, clears the unauthorized marker
 * and lets the sync run. The second test checks that a blank password does nothing and that a
 * two-factor account gets the code dialog.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2FaDialog
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.Totp
import com.server.auditor.ssh.client.waitFor

/** The server ends a logged-in account's session: the main screen asks for the password again. */
@RunWith(RobolectricTestRunner::class)
class ReLoginTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun revokedSessionIsRestoredWithThePassword() {
        val account = server.addAccount("ann@example.com", "correct horse", null)
        val storage = TermiusStorage.getInstance()
        // Stored before the revocation, so the device holds a key the server no longer accepts.
        storage.setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        account.revokeApiKey()

        // the main screen's notifications request is answered 401
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        // The refusal arrives off the main thread. peek leaves the record in place until
        // nextStartedActivityForResult takes it below.
        waitFor { shadowOf(drawer).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(drawer).nextStartedActivityForResult.intent
        assertEquals(MasterPasswordActivity::class.java.name, intent.component!!.className)
        val relogin = Robolectric.buildActivity(MasterPasswordActivity::class.java, intent).setup().get()

        submit(relogin, "battery staple")
        val error = relogin.findViewById<TextView>(R.id.login_error)
        waitFor { error.visibility == View.VISIBLE }
        // A wrong password here shows the generic unexpected-error text, not the login screen's
        // invalid-password message.
        assertEquals(relogin.getString(R.string.login_registration_unexpected_error), error.text.toString())
        assertFalse(relogin.isFinishing)

        submit(relogin, "correct horse")
        waitFor { relogin.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(relogin).resultCode)
        // After the re-login, the stored authorization matches the account's apiKey as the server
        // now holds it.
        assertEquals(account.apiKey, storage.apiKey!!.authorization)
        assertFalse(storage.insensitiveKeyValueRepository.contains("unauthorized_request"))
        waitFor { storage.userId == account.id } // the bulk sync went through with the new key
    }

    @Test
    fun blankPasswordIsIgnoredAndTwoFactorCodeIsAskedFor() {
        val account = server.addAccount("ann@example.com", "correct horse", SECRET)
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        account.revokeApiKey()
        // Built directly, with no intent; the drawer path is covered in the first test.
        val relogin = Robolectric.buildActivity(MasterPasswordActivity::class.java).setup().get()

        // Whitespace only counts as blank: no dialog appears and the screen stays open.
        submit(relogin, "  ")
        // Idles once instead of polling, because nothing should happen.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(relogin.isFinishing)

        submit(relogin, "correct horse")
        // The dialog must be both the latest one and showing before its field is filled.
        waitFor { ShadowDialog.getLatestDialog() is UserProfile2FaDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as UserProfile2FaDialog
        dialog.findViewById<EditText>(R.id.two_factor_code).setText(Totp.code(SECRET, System.currentTimeMillis() / 1000))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { relogin.isFinishing }
        assertEquals(account.apiKey, TermiusStorage.getInstance().apiKey!!.authorization)
    }

    /**
     * Does not idle the looper; callers poll or idle as they need.
     */
    private fun submit(relogin: MasterPasswordActivity, password: String) {
        relogin.findViewById<EditText>(R.id.password).setText(password)
        relogin.findViewById<View>(R.id.login_button).performClick()
    }


    private companion object {
        const val SECRET = "JBFHX9CSUMMI2IFV"
    }
}
