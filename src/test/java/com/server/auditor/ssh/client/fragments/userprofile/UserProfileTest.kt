/*
 * Drives the drawer's account screen under Robolectric against a stub server holding one account,
 * whose API key is written into app storage before the drawer activity is built, so the screen
 * starts logged in. Each test opens the screen through openProfile, then changes the account on
 * the server side or clicks a view. It then polls with waitFor until the screen or the server
 * record reflects the change, because syncs and server calls finish off the main thread. The
 * click, submitEmail and enterPassword helpers idle the main looper after acting, so queued UI
 * work has run before the next check.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.AlertDialog
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Account
import stubserver.StubServer
import stubserver.Totp
import java.security.MessageDigest
import com.server.auditor.ssh.client.waitFor

/** The drawer's "Account" screen against the stub server. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own server and account,
     * and stop shuts that server down.
     */
    private val server = StubServer.start()
    /**
     * Field initializers run in order, so the also block has stored the credentials before the
     * next field creates the drawer activity.
     */
    private val account: Account = server.addAccount("ann@example.com", "correct horse", null).also {
        TermiusStorage.getInstance().apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }
    /**
     * setup() takes the activity through create, start and resume, so its views exist when a test
     * begins.
     */
    private val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()

    @After
    fun stop() {
        // Turns the paid-billing switch back off after aPaidPurchaseMakesTheAccountPremium sets
        // it, so a later test such as withoutBillingSubscriptionsAreUnavailable starts with
        // billing unavailable.
        Subscription.setPaidForTest(false)
        server.stop()
    }

    @Test
    fun theCardShowsFreeTrialTeamAndExpiredAccounts() {
        openProfile()
        // The first plan text comes from the screen's initial load, where the stub server reports
        // a fresh account as Free.
        waitFor { text(R.id.account_plan) == "Plan: Free" }
        assertEquals("ann@example.com", text(R.id.account_email))

        // This changes only the server's record; the screen shows it after the sync that the
        // button starts.
        account.startTrial(14)
        click(R.id.sync_button)
        waitFor { text(R.id.account_plan) == "Plan: Trial" }
        // Only the ending of the trial line is checked, leaving the day count itself unasserted.
        assertTrue(text(R.id.account_trial_info).endsWith("days left in the trial"))
        assertEquals(View.VISIBLE, drawer.findViewById<View>(R.id.account_trial_info).visibility)

        account.joinTeam("Ops", "ann@example.com", true)
        waitFor { drawer.findViewById<View>(R.id.sync_button).isEnabled } // the last sync has ended
        click(R.id.sync_button)
        // Joining as owner (the true flag) shows the team owner plan and hides the trial line.
        waitFor { text(R.id.account_plan) == "Plan: Team owner" }
        assertEquals(View.GONE, drawer.findViewById<View>(R.id.account_trial_info).visibility)

        // an ended trial (the server's account type) shows no card
        account.team = null
        // Clearing the team first leaves the expired user type alone to decide what the screen
        // shows.
        account.userType = "Trial expired"
        waitFor { drawer.findViewById<View>(R.id.sync_button).isEnabled }
        click(R.id.sync_button)
        waitFor { text(R.id.account_error) == drawer.getString(R.string.profile_expired) }
        assertEquals(View.GONE, drawer.findViewById<View>(R.id.account_card).visibility)
    }

    @Test
    fun withoutBillingSubscriptionsAreUnavailable() {
        openProfile()
        waitFor { text(R.id.account_plan) == "Plan: Free" }
        // Billing is off unless a test turns it on, so the prices line shows the unavailable text
        // and the buy options stay hidden.
        assertEquals(drawer.getString(R.string.subscriptions_unavailable), text(R.id.subscription_prices))
        assertEquals(View.GONE, drawer.findViewById<View>(R.id.subscription_options).visibility)
    }

    @Test
    fun aPaidPurchaseMakesTheAccountPremium() {
        Subscription.setPaidForTest(true)
        openProfile()
        waitFor { text(R.id.account_plan) == "Plan: Free" }
        // The prices line combines both plans: twelve months at 9.99 cost 119.88, and 99.00 is
        // about 17% less than that.
        assertEquals("9.99 a month, 99.00 a year. Save 17%", text(R.id.subscription_prices))
        // nothing bought yet: nothing to restore
        click(R.id.restore_button)
        // Restore with no purchase shows the unavailable toast and leaves the button enabled for
        // another try.
        waitFor { ShadowToast.getTextOfLatestToast() == drawer.getString(R.string.billing_unavailable) }
        assertTrue(drawer.findViewById<View>(R.id.restore_button).isEnabled)
        // Buying the yearly plan upgrades the server's record to Premium, and the screen then
        // shows that plan with an expiry date.
        click(R.id.buy_yearly_button)
        waitFor { text(R.id.account_plan) == "Plan: Premium" }
        assertEquals("Premium", account.userType)
        assertTrue(text(R.id.account_expiration).startsWith("Valid until "))
    }

    @Test
    fun changesTheEmailShowingTheServersErrorsAndTheUserName() {
        openProfile()
        click(R.id.change_email_button)
        // The server rejects the wrong password, and its message becomes the error of the password
        // field while the dialog stays open.
        submitEmail("ann@example.org", "wrong horse")
        waitFor { emailDialog()?.findViewById<EditText>(R.id.change_email_password_field)?.error == "Invalid password." }

        // The server's validation message for a malformed address lands on the email field, and
        // the account is still stored under the old address.
        submitEmail("not-an-email", "correct horse")
        waitFor { emailDialog()?.findViewById<EditText>(R.id.change_email_field)?.error == "Enter a valid email address." }
        assertNotNull(server.account("ann@example.com"))

        // A valid change moves the same account record to the new address, drops the old one, and
        // rewrites the username in the stored API key.
        submitEmail("ann@example.org", "correct horse")
        waitFor { text(R.id.account_email) == "ann@example.org" }
        assertEquals(account, server.account("ann@example.org"))
        assertNull(server.account("ann@example.com"))
        assertEquals("ann@example.org", TermiusStorage.getInstance().apiKey!!.username)

        // The username dialog is a separate alert; its positive button saves the name both on the
        // server and on the screen.
        click(R.id.change_username_button)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.change_username_field).setText("ann")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { text(R.id.account_username) == "ann" }
        assertEquals("ann", account.username)
    }

    @Test
    fun twoFactorIsTurnedOnAndOffAfterThePasswordCheck() {
        openProfile()
        waitFor { text(R.id.account_plan) == "Plan: Free" }
        click(R.id.two_factor_button)
        // The empty-password error is asserted right after the click with no wait, so it is set
        // without a server round trip.
        val empty = enterPassword("")
        assertEquals(drawer.getString(R.string.empty_password_error), empty.findViewById<EditText>(R.id.two_factor_password_field).error)
        // The same dialog object is reused for the retries; a wrong password puts the server's
        // message in the screen's error line, not on the field.
        enterPassword("wrong horse", empty)
        waitFor { text(R.id.account_error) == "Invalid password" }
        assertNull(account.totpSecret)

        // After the right password, the enabling dialog appears with a code field and the secret
        // at the end of its message.
        enterPassword("correct horse", empty)
        waitFor { ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.two_factor_code) != null }
        val enable = ShadowAlertDialog.getLatestAlertDialog()
        // The secret is the text after the last colon and space of that message.
        val secret = shadowOf(enable).message.toString().substringAfterLast(": ")
        // The current code is computed from that secret with the stub's TOTP helper, using Unix
        // seconds, so it matches what the server expects now.
        enable.findViewById<EditText>(R.id.two_factor_code).setText(Totp.code(secret, System.currentTimeMillis() / 1000))
        enable.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { account.totpSecret == secret }
        // Enabling also records a local flag under settings_two_factor_enabled.
        assertTrue(TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("settings_two_factor_enabled", false))

        // Now that two-factor is on, the same button leads after the password check to the disable
        // confirmation instead of the enable dialog.
        click(R.id.two_factor_button)
        enterPassword("correct horse")
        waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == drawer.getString(R.string.two_factor_disable_message) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The lookup's default of true means the wait only ends once the flag is stored as false;
        // a missing flag would keep it waiting.
        waitFor { account.totpSecret == null && !TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("settings_two_factor_enabled", true) }
    }

    @Test
    fun syncsAndReloadsWithTheServersTime() {
        openProfile()
        // A new account has never synced, so the status starts with the no-sync text.
        waitFor { text(R.id.sync_status) == drawer.getString(R.string.no_sync) }
        click(R.id.sync_button)
        // The sync time is taken from the server's record, and the status line shows it.
        waitFor { account.lastSyncedAt != null && text(R.id.sync_status).startsWith("Last sync: ") }
        assertTrue(drawer.findViewById<View>(R.id.sync_button).isEnabled)
        val first = account.lastSyncedAt
        click(R.id.reload_button)
        // Reload acts as another sync: it passes once the server records a different sync time and
        // the reload button is enabled again.
        waitFor { account.lastSyncedAt != first && drawer.findViewById<View>(R.id.reload_button).isEnabled }
    }

    @Test
    fun aRefusedSessionLogsOutOnSync() {
        openProfile()
        // Once the server refuses the key, the next sync logs the app out and starts the login
        // screen for a result with the login action.
        account.revokeApiKey()
        click(R.id.sync_button)
        waitFor { !TermiusStorage.getInstance().isLoggedIn }
        val login = shadowOf(drawer).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("sa_action_login", login.action)
    }

    @Test
    fun opensChangePasswordAndTheTeamPublicKeyThatTheTeamsSyncKeeps() {
        // The team is owned by someone else, and it is joined before the screen opens, so the
        // first sync already sees it.
        account.joinTeam("Ops", "eve@example.com", false)
        openProfile()
        waitFor { drawer.findViewById<View>(R.id.sync_button).isEnabled }
        click(R.id.sync_button)
        // The sync stores the team's public key, which the keys screen below shows.
        waitFor { TermiusStorage.getInstance().publicKey != null }
        click(R.id.change_password_button)
        // Change password only starts its own activity.
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(drawer).nextStartedActivity.component!!.className)

        click(R.id.team_keys_button)
        // The screen shows the server's Base64 key text; the fingerprint is the SHA-256 of the
        // decoded bytes, Base64-encoded without line breaks.
        val key = Base64.decode(account.team.publicKey, Base64.NO_WRAP)
        assertEquals(account.team.publicKey, text(R.id.public_key_text_view))
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(key)
        assertEquals(Base64.encodeToString(fingerprint, Base64.NO_WRAP), text(R.id.fingerprint_text_view))

        // its back arrow returns to the account; the drawer's bar is the action bar again, with the next screens' titles
        val keysBar = drawer.findViewById<View>(R.id.public_key_text_view).rootView.findViewById<View>(R.id.content_frame)
            .findViewById<Toolbar>(R.id.toolbar)
        // Giving the navigation icon this content description lets findViewsWithText locate the
        // arrow view.
        keysBar.navigationContentDescription = "back"
        // single() fails unless exactly one view carries that description.
        val arrow = ArrayList<View>().also { keysBar.findViewsWithText(it, "back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single()
        arrow.performClick()
        idle()
        // The keys screen's views are gone after the back arrow.
        assertNull(drawer.findViewById<View>(R.id.public_key_text_view))
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.groups))
        idle()
        assertEquals(drawer.getString(R.string.groups), drawer.findViewById<Toolbar>(R.id.toolbar).title)
        // the main screen's hint comes back once the last screen is closed
        drawer.onBackPressed()
        // One back press for each screen opened from the drawer, groups and then the account.
        drawer.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, drawer.findViewById<View>(R.id.main_screen_hint).visibility)
    }

    /**
     * Selects the account item as the drawer would, and checks that the activity title switched to
     * the account label.
     */
    private fun openProfile() {
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.account))
        idle()
        assertEquals(drawer.getString(R.string.account), drawer.title)
    }

    private fun submitEmail(email: String, password: String) {
        val dialog = emailDialog()!!
        dialog.findViewById<EditText>(R.id.change_email_field).setText(email)
        dialog.findViewById<EditText>(R.id.change_email_password_field).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Returns the latest dialog only while it shows the email field, so waits on it turn false
     * once that dialog closes or another replaces it.
     */
    private fun emailDialog(): AlertDialog? =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.change_email_field) != null }

    /**
     * Types into the two-factor password field of the given dialog, or else of the latest one, and
     * returns it, so retries reach the same dialog even after others appear.
     */
    private fun enterPassword(password: String, shown: AlertDialog? = null): AlertDialog {
        val dialog = shown ?: ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.two_factor_password_field).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return dialog
    }

    private fun click(id: Int) {
        drawer.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * A missing view or text yields an empty string, so waitFor conditions just stay false instead
     * of throwing.
     */
    private fun text(id: Int): String = drawer.findViewById<TextView>(id)?.text?.toString() ?: ""

    /**
     * Runs every task queued on the main looper, which Robolectric holds until told to idle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

}
