/*
 * Drives sign-up and related flows of the login activity, each opened from a drawer entry whose
 * for-result intent is built into a real LoginActivity. Tests cover password strength and breach
 * checks, signing up then logging in and changing the password, the trial sign-up and its
 * duplicate, and the first login of an encrypted account. They also cover saved credentials,
 * password reset and the cancelled sign-in path. The extension helpers idle the main looper after
 * each text change or click, so simple UI reactions are done first, while server replies are
 * polled with waitFor.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.onboarding.OnboardingExperiment
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.time.Duration
import java.time.Instant
import com.server.auditor.ssh.client.waitFor

/** Signing up, the trial, the password reset, Google sign-in and the automatic re-login, from the drawer. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val server = StubServer.start()

    @After
    fun stop() {
        server.stop()
        // The variant is a JVM system property and outlives the test instance, so clearing it
        // keeps the variant set in googleSignInRunsToItsCancelledPath out of later tests.
        System.clearProperty(OnboardingExperiment.VARIANT)
    }

    @Test
    fun registersWithAStrongUnbreachedPasswordThenLogsIn() {
        val login = open(R.id.sign_up)
        login.text(R.id.email, "new@example.com")
        // A three-letter password disables sign-up and shows strength suggestions.
        login.text(R.id.password, "abc")
        waitFor { !login.findViewById<View>(R.id.sign_up_button).isEnabled && login.visible(R.id.password_strength_suggestion1) }

        // Strong but listed as breached: sign-up is enabled at first and disabled only after the
        // explicit breach check.
        server.breaches().add(BREACHED, 3)
        login.text(R.id.password, BREACHED)
        waitFor { login.findViewById<View>(R.id.sign_up_button).isEnabled }
        login.click(R.id.check_password_hibp_events)
        waitFor { login.shows(R.id.password_strength_warning, login.getString(R.string.password_was_breached_message)) }
        assertFalse(login.findViewById<View>(R.id.sign_up_button).isEnabled)

        // PASSWORD is not in the breach list, so this sign-up goes through.
        register(login, "new@example.com", PASSWORD)
        // on to the login form, with the new email
        waitFor { login.fragment() is LoginFragment }
        assertEquals("new@example.com", login.findViewById<EditText>(R.id.email).text.toString())
        login.text(R.id.password, PASSWORD)
        login.click(R.id.login_button)
        // Logging in right after sign-up is a first login on this device, so it passes through
        // sync settings.
        waitFor { login.fragment() is LoginSettingsFragment }
        login.click(R.id.continue_button)
        waitFor { login.isFinishing }
        // 1 on a normal login, unlike the 3 that a trial sign-up returns.
        assertEquals(1, shadowOf(login).resultCode)
        assertEquals(server.account("new@example.com").apiKey, TermiusStorage.getInstance().apiKey!!.authorization)

        // the signed-up account changes its password
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.change_password))
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(drawer).nextStartedActivity).setup().get()
        change.findViewById<EditText>(R.id.old_password).setText(PASSWORD)
        change.findViewById<EditText>(R.id.new_password).setText("violet quarry lantern 58")
        change.findViewById<View>(R.id.change_password_button).performClick()
        waitFor { change.isFinishing }
        assertEquals(change.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun trialRegistrationOfFutureType117GivesAPremiumTrial() {
        // The trial entry signs up and logs in in one go, finishing with result code 3 instead of
        // returning to the login form.
        val login = open(R.id.start_trial)
        register(login, "trial@example.com", PASSWORD)
        waitFor { login.isFinishing }
        assertEquals(3, shadowOf(login).resultCode)
        val account = server.account("trial@example.com")
        // logged in, its keys derived, and the sync goes through
        val storage = TermiusStorage.getInstance()
        assertEquals(account.apiKey, storage.apiKey!!.authorization)
        assertNotNull(storage.privateKey)
        waitFor { storage.userId == account.id }
        assertEquals("Premium", account.planType)
        // Hours divided by 24 gives fractional days, compared within 0.1 day. For example, if the
        // end was set a few seconds before Instant.now(), toHours truncates to one hour fewer,
        // 1/24 ≈ 0.04 day, which still passes.
        val trialDays = Duration.between(Instant.now(), Instant.parse(account.trialValidUntil)).toHours() / 24.0
        assertEquals(StubServer.TRIAL_DAYS.toDouble(), trialDays, 0.1)

        // the same email again is refused and the progress goes
        val again = open(R.id.start_trial)
        register(again, "trial@example.com", PASSWORD)
        // The duplicate email is refused with the registration error shown on the form.
        waitFor { again.shows(R.id.registration_error, "This email is already registered.") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun firstLoginOfAnEncryptedAccountAsksItsStateAndLeavesNoProgress() {
        // Marks the account as encrypted on the server before its first login.
        server.addAccount("enc@example.com", PASSWORD, null).useEncryption = true
        val login = open(R.id.login)
        login.text(R.id.email, "enc@example.com")
        login.text(R.id.password, PASSWORD)
        login.click(R.id.login_button)
        waitFor { login.fragment() is LoginSettingsFragment }
        val settings = TermiusStorage.getInstance().insensitiveKeyValueRepository
        waitFor { settings.getBoolean("encryption_enabled", false) && !ShadowDialog.getLatestDialog().isShowing }
        login.click(R.id.continue_button)
        waitFor { login.isFinishing }
        assertEquals(1, shadowOf(login).resultCode)
    }

    @Test
    fun savedCredentialsLogInWithoutTheForm() {
        // A sign-up through the form saves the credentials on the device but does not log in.
        register(open(R.id.sign_up), "saved@example.com", PASSWORD)
        assertFalse(TermiusStorage.getInstance().isLoggedIn)
        // kept encrypted: neither the login nor the password's hash is in the preferences as it is
        val hash = EncryptionUtil.getPasswordHash(Base64.encode(PASSWORD.toByteArray(), Base64.DEFAULT))
        val stored = TermiusStorage.getInstance().sensitiveKeyValueRepository.all.toString()
        assertFalse(stored.contains("saved@example.com") || stored.contains(hash))

        // Reopening sign-up with saved credentials logs in at once: the activity finishes with
        // result 1, and no fragment is ever placed in the root.
        val again = open(R.id.sign_up)
        waitFor { again.isFinishing }
        assertEquals(1, shadowOf(again).resultCode)
        assertNull(again.fragment())
        assertEquals(server.account("saved@example.com").apiKey, TermiusStorage.getInstance().apiKey!!.authorization)
        waitFor { TermiusStorage.getInstance().userId == server.account("saved@example.com").id }
    }

    @Test
    fun passwordResetShowsItsToast() {
        server.addAccount("ann@example.com", "correct horse", null)
        val login = open(R.id.login)
        // The known and the unknown email both end with the same toast; afterwards the server's
        // reset list holds only the known one.
        for (email in listOf("ann@example.com", "nobody@example.com")) {
            // Reset each round so the wait sees this round's toast, not the previous one.
            ShadowToast.reset()
            login.click(R.id.forgot_password_button)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText(email)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == login.getString(R.string.toast_password_reset_instructions) }
        }
        assertEquals(listOf("ann@example.com"), server.passwordResets)
    }

    @Test
    fun googleSignInRunsToItsCancelledPath() {
        // Selects the onboarding variant that shows the sign-in button; stop() clears it.
        System.setProperty(OnboardingExperiment.VARIANT, "newWelcomeWithGoogle")
        val login = open(R.id.login)
        assertTrue(login.fragment() is LoginFragment)
        assertTrue(login.visible(R.id.google_sign_in_button) && login.findViewById<View>(R.id.google_sign_in_button).isEnabled)
        login.click(R.id.google_sign_in_button)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // no Google services app answers the sign-in here: it comes back cancelled
        val signIn = shadowOf(login).nextStartedActivityForResult
        // Delivers a cancelled result for the recorded sign-in request, as the platform would when
        // nothing handles it.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        // the ApiException catch hides the progress; the form stays
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(login.fragment() is LoginFragment)
    }

    private fun register(login: LoginActivity, email: String, password: String) {
        login.text(R.id.email, email)
        login.text(R.id.password, password)
        // The strength checks enable the button after the text changes, so the click waits for
        // that.
        waitFor { login.findViewById<View>(R.id.sign_up_button).isEnabled }
        login.click(R.id.sign_up_button)
        // Done when the stub holds the account or the form shows a registration error, which
        // covers the duplicate case.
        waitFor { server.account(email) != null || login.visible(R.id.registration_error) }
        // Runs any UI updates posted after the server's reply.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The drawer entry id picks the flow (sign up, trial or log in). The activity is built from
     * the recorded for-result intent.
     */
    private fun open(entry: Int): LoginActivity {
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        drawer.onNavigationItemSelected(RoboMenuItem(entry))
        val intent = shadowOf(drawer).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.fragment() = supportFragmentManager.findFragmentById(R.id.login_screen_root)

    private fun LoginActivity.text(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun LoginActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A view absent from the current layout gives null here and so counts as not visible.
     */
    private fun LoginActivity.visible(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

    private fun LoginActivity.shows(id: Int, text: String) =
        visible(id) && findViewById<TextView>(id).text.toString() == text


    private companion object {
        /**
         * PASSWORD is strong and never added to the breach list. BREACHED is strong but is added
         * to the list in the first test.
         */
        const val PASSWORD = "tangerine Violin 93 cobalt"
        const val BREACHED = "Zebra-Lantern-4417-Quartz"
    }
}
