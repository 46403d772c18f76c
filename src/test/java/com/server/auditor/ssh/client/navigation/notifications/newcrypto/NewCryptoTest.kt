/*
 * Drives the encryption migration screen under Robolectric for a logged-in account whose stub
 * server copy starts at schema "v3". Field initializers start a fresh server, give the account an
 * encrypted personal key set and one history entry, and store its API key; the server is stopped
 * after each test. Tests reach the screen either through the launcher's dialog or through
 * openChecked, which waits until the screen's check has finished and shows the password form.
 * migrate then types a password and presses the button, and the outcome is read from the status
 * and error texts and from the stub account's schema, history and recovered records.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubserver.Account
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor
import kotlinx.coroutines.runBlocking

/** The move of a logged-in "v3" account to the new encryption, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NewCryptoTest {

    private val server = StubServer.start()
    private val storage = TermiusStorage.getInstance()
    private val account: Account = server.addAccount(EMAIL, PASSWORD, null).also {
        // The screen's check fetches this value and keeps it locally, as the first test asserts.
        it.personalKeySet = "encrypted personal key set"
        // This is the history the check loads; after a migration the server must again hold
        // exactly this one entry.
        it.history.add(mapOf("host" to "db.example.com"))
        storage.apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theLauncherOffersTheMigrationWhoseCheckFindsStaleDevices() {
        // A device in this list makes the check name it in the status text.
        account.staleDevices.add(mapOf("name" to "Old phone", "appVersion" to "4.0"))
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        // The launcher offers the migration in a single dialog; its positive button starts the
        // migration screen, which Robolectric records rather than launches.
        waitFor { ShadowDialog.getShownDialogs().size == 1 }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(NewCryptoActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(NewCryptoActivity::class.java, intent).setup().get()
        waitFor { screen.findViewById<View>(R.id.new_crypto_password_form).visibility == View.VISIBLE }
        // The check has finished once the password form shows, and the status names the stale
        // device through a formatted resource string.
        assertEquals(screen.getString(R.string.new_crypto_stale_devices, "Old phone"), text(screen, R.id.new_crypto_status))
        // the key set was fetched and kept, the full sync stored the schema
        assertEquals("encrypted personal key set", EncryptionHelper().getKeyStorage().getEncryptedPersonalKeySet())
        // "v3" was stored by the full sync under key_encryption_schema_version in the insensitive
        // key-value repository.
        assertEquals("v3", storage.insensitiveKeyValueRepository.getString("key_encryption_schema_version", null))
    }

    @Test
    fun theExistingPasswordMovesTheAccountToV5() {
        val screen = openChecked()
        // Added on the server after the check loaded the history, so the final wait shows that the
        // migration drops it and re-sends only the check's copy.
        account.history.add(mapOf("host" to "added after the check"))
        migrate(screen, PASSWORD)
        waitFor { text(screen, R.id.new_crypto_status) == screen.getString(R.string.new_crypto_completed) }

        assertEquals("v5", account.schema)
        // Both the server and the local repository now report "v5".
        assertEquals("v5", storage.insensitiveKeyValueRepository.getString("key_encryption_schema_version", null))
        // the remote history was cleared, then the one loaded by the check was sent again
        waitFor { account.history == listOf(mapOf("host" to "db.example.com")) }
    }

    @Test
    fun aWrongPasswordIsRefusedAndRepeatedOnesAreThrottled() {
        val screen = openChecked()
        // Three wrong passwords in a row. Each one shows the invalid-password error and empties
        // the field, and the error is blanked by hand so the next wait cannot match an old
        // message.
        repeat(3) {
            migrate(screen, "battery staple")
            waitFor { text(screen, R.id.new_crypto_error) == screen.getString(R.string.new_crypto_invalid_password) }
            assertEquals("", text(screen, R.id.new_crypto_password))
            screen.findViewById<TextView>(R.id.new_crypto_error).text = ""
        }
        // The fourth attempt is throttled even with the right password: the button shows a
        // countdown that starts with "01:" and is disabled, and the server's schema stays at "v3".
        migrate(screen, PASSWORD)
        val button = screen.findViewById<Button>(R.id.new_crypto_migrate_button)
        waitFor { button.text.startsWith("Too many attempts. Try again in 01:") }
        assertFalse(button.isEnabled)
        assertEquals("v3", account.schema)
    }

    @Test
    fun aNewPasswordReplacesTheOldOneAndSendsTheDevicesRecords() {
        // Generates local keys from the current password, with no-op callbacks, so the records
        // below can be encrypted on this device.
        EncryptionHelper().generateKeys(storage.apiKey!!, PASSWORD, {}, {})
        val prod = account.addGroup("Prod", null)
        account.addHost("web", "10.0.0.1", prod.id)
        // The full sync pulls the server's group and host into the local database; the SSH key is
        // then added only locally.
        runBlocking { SAFactory.getInstance().syncServiceHelper.fullSync() }
        SAFactory.getInstance().sshKeyDBAdapter.add(SshKeyDBModel("deploy", "private key", "ssh-ed25519 AAAA", null, "ed25519"))
        val screen = openChecked()
        // A filled new-password field makes the migration replace the account's password as well.
        screen.findViewById<EditText>(R.id.new_crypto_new_password).setText(NEW_PASSWORD)
        migrate(screen, PASSWORD)
        waitFor { text(screen, R.id.new_crypto_status) == screen.getString(R.string.new_crypto_completed) }
        assertEquals("v5", account.schema)
        // The locally stored API key takes over the salt the server now holds.
        assertEquals(account.salt, storage.apiKey!!.base64Salt)
        // the SSH key, the host and the group, in that order; the server's update time comes back
        assertEquals(listOf("deploy", "web", "Prod"), account.recoveredRecords.map { (it as Map<*, *>)["title"] })
        // The group's local row, found by the stub group's remote id, has an update time set from
        // the server's answer.
        assertNotNull(SAFactory.getInstance().groupDBAdapter.findByRemoteId(prod.id)!!.updatedAt)

        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        // Selecting the login item starts the login activity for a result; its recorded intent is
        // then built into a real activity.
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.login))
        val intent: Intent = shadowOf(drawer).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.email).setText(EMAIL)
        login.findViewById<EditText>(R.id.password).setText(NEW_PASSWORD)
        login.findViewById<View>(R.id.login_button).performClick()
        // the new password logs in again (result 1); the account stays logged in on this device, so no sync settings step
        waitFor { login.isFinishing }
        assertEquals(1, shadowOf(login).resultCode)
    }

    private fun openChecked(): NewCryptoActivity {
        // The screen is opened directly with an action_id of 1000 times the stub account's id (for
        // example 7000 for id 7), instead of through the launcher's dialog.
        val intent = Intent().putExtra("action_id", 1000 * account.id)
        val screen = Robolectric.buildActivity(NewCryptoActivity::class.java, intent).setup().get()
        // The password form becomes visible only once the screen's check has finished.
        waitFor { screen.findViewById<View>(R.id.new_crypto_password_form).visibility == View.VISIBLE }
        return screen
    }

    private fun migrate(screen: NewCryptoActivity, password: String) {
        screen.findViewById<EditText>(R.id.new_crypto_password).setText(password)
        screen.findViewById<View>(R.id.new_crypto_migrate_button).performClick()
    }

    /**
     * Reads a view's text as a String, so it can be compared with resource strings and literals.
     */
    private fun text(screen: NewCryptoActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()


    private companion object {
        const val EMAIL = "ann@example.com"
        const val PASSWORD = "correct horse"
        const val NEW_PASSWORD = "new battery staple"
    }
}
