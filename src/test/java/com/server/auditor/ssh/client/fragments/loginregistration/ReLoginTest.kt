package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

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
        storage.setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        account.revokeApiKey()

        // the main screen's notifications request is answered 401
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        waitFor { shadowOf(drawer).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(drawer).nextStartedActivityForResult.intent
        assertEquals(MasterPasswordActivity::class.java.name, intent.component!!.className)
        val relogin = Robolectric.buildActivity(MasterPasswordActivity::class.java, intent).setup().get()

        submit(relogin, "battery staple")
        val error = relogin.findViewById<TextView>(R.id.login_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals("Invalid email or password.", error.text.toString())
        assertFalse(relogin.isFinishing)

        submit(relogin, "correct horse")
        waitFor { relogin.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(relogin).resultCode)
        assertEquals(account.apiKey, storage.apiKey!!.authorization)
        assertFalse(storage.insensitiveKeyValueRepository.contains("unauthorized_request"))
        waitFor { storage.userId == account.id } // the bulk sync went through with the new key
    }

    private fun submit(relogin: MasterPasswordActivity, password: String) {
        relogin.findViewById<EditText>(R.id.password).setText(password)
        relogin.findViewById<View>(R.id.login_button).performClick()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
