/*
 * Checks what the launcher starts when the server reports an ended trial or subscription, and the
 * account fetch screen that the expired screens start. Each account is made on a stub server and
 * its period is ended an hour in the past. signIn then stores its key and runs the profile and
 * bulk sync until the stored result is success, so the expired screen type is already in local
 * storage when the launcher is built. Some tests write that type straight to storage instead.
 * Results between activities are handed over with receiveResult, since each activity is built on
 * its own.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.Account
import stubserver.StubServer
import java.time.Instant
import com.server.auditor.ssh.client.waitFor

/** The launcher's start shows the screen of what the server says has ended; the account fetch behind it. */
@RunWith(RobolectricTestRunner::class)
class ExpiredSubscriptionTest {

    /**
     * A new server for every test instance, stopped after every test.
     */
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun anEndedTrialGetsTheTrialExpiredScreenWhichFetchesTheAccountOnTheFirstStartOnly() {
        // The trial is started and then ended before signing in, so the sync stores the
        // trial-expired state.
        signIn(server.addAccount("ann@example.com", "correct horse", null).apply { startTrial(14); end() })

        // Setting up the launcher is enough for it to start the trial-expired screen.
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(TermiusTrialExpiredActivity::class.java.name, started.component!!.className)

        val expired = Robolectric.buildActivity(TermiusTrialExpiredActivity::class.java, started).setup().get()
        idle()
        // On its first start, the expired screen starts the account fetch for result.
        val fetch = shadowOf(expired).nextStartedActivityForResult
        assertEquals(FetchingAccountActivity::class.java.name, fetch.intent.component!!.className)

        shadowOf(expired).receiveResult(fetch.intent, Activity.RESULT_OK, null)
        idle() // the plans promo shows
        // With the recorded starts cleared, a second launcher that starts nothing shows the
        // expired screen is not shown again.
        shadowOf(launcher).clearNextStartedActivities()
        val next = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        assertNull(shadowOf(next).nextStartedActivity)
    }

    @Test
    fun aSubscribedTeamTrialOwnerIsStoppedOncePerDayAndRoutedToTheTeamTrialScreen() {
        // The screen type is written to storage directly, without the server. The first launcher
        // starts the expired screen, and a second one on the same day starts nothing.
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit()
            .putString("expired_screen_type", "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS").apply()
        val first = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        val started = shadowOf(first).nextStartedActivity
        assertEquals(TermiusTrialExpiredActivity::class.java.name, started.component!!.className)
        val second = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        assertNull(shadowOf(second).nextStartedActivity)

        val expired = Robolectric.buildActivity(TermiusTrialExpiredActivity::class.java, started).setup().get()
        idle()
        // Once the fetch reports OK, the screen shows the team trial expired message.
        shadowOf(expired).receiveResult(shadowOf(expired).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(expired.getString(R.string.team_trial_expired_message),
            expired.findViewById<TextView>(R.id.team_trial_expired_message).text.toString())
    }

    @Test
    fun anEndedTeamTrialWithoutMembersOrSharedGroupsIsTheServersAnswerAndGetsTheTrialExpiredScreen() {
        // Here the type comes from the server through signIn's sync, so it is checked in storage
        // before the launcher reads it.
        signIn(server.addAccount("dan@example.com", "correct horse", null).apply { joinTeam("Ops", email, true); team.trial = true; end() })
        assertEquals("TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS",
            TermiusStorage.getInstance().insensitiveKeyValueRepository.getString("expired_screen_type", ""))
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        assertEquals(TermiusTrialExpiredActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEndedTeamSubscriptionTellsMembersToEmailTheOwnerAndOwnersToPay() {
        // A member of a team owned by another address, with the member's period ended.
        val member = server.addAccount("bob@example.com", "correct horse", null).apply { joinTeam("Ops", "eve@example.com", false); end() }
        signIn(member)
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        // The launcher finishes itself and hands over to the team subscription expired screen.
        assertTrue(launcher.isFinishing)
        val screen = Robolectric.buildActivity(TeamSubscriptionExpiredActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertTrue(screen.findViewById<TextView>(R.id.team_subscription_expired_message).text.contains("Ops"))
        val action = screen.findViewById<Button>(R.id.action_button)
        // A member's action emails the owner, sent as a SENDTO intent with a mailto address.
        assertEquals("Email the owner", action.text.toString())
        action.performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:eve@example.com", mail.dataString)

        // Logout, once its dialog is confirmed, clears the stored API key and goes back to the
        // launcher.
        screen.findViewById<View>(R.id.logout_button).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(TermiusStorage.getInstance().apiKey)
        assertEquals(SshNavigationDrawerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The owner signs in on the same storage. The owner's action leads to billing for the
        // owner's address instead of to email.
        signIn(server.addAccount("eve@example.com", "correct horse", null).apply { joinTeam("Ops", "eve@example.com", true); end() })
        val ownerScreen = Robolectric.buildActivity(TeamSubscriptionExpiredActivity::class.java).setup().get()
        ownerScreen.findViewById<View>(R.id.action_button).performClick()
        // No browser here: the dialog shows the billing link.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("billing?email=eve@example.com"))
    }

    @Test
    fun theAccountFetchShowsOopsOrOfflineWithRetryAndRoutesOnSuccess() {
        val account = server.addAccount("cy@example.com", "correct horse", null).apply { startTrial(14); end() }
        signIn(account) // an earlier fetch ended on "success"
        // A 503 on the bulk call makes the fetch fail and show the oops screen instead of
        // finishing.
        account.bulkErrorStatus = 503
        val fetch = Robolectric.buildActivity(FetchingAccountActivity::class.java).setup().get()
        assertFalse(fetch.isFinishing)
        waitFor { fetch.supportFragmentManager.findFragmentById(R.id.content_frame) is FetchingAccountOopsFragment }

        // With the error status set back to 0, the retry's fetch succeeds.
        account.bulkErrorStatus = 0
        fetch.findViewById<View>(R.id.retry_button).performClick()
        idle()
        // The retry's "processing" arrives long before the server's answer.
        assertEquals(View.VISIBLE, fetch.findViewById<View>(R.id.progress).visibility)
        // While processing, the progress view shows and the content frame holds no fragment.
        assertNull(fetch.supportFragmentManager.findFragmentById(R.id.content_frame))
        waitFor { fetch.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(fetch).resultCode)
        // A successful fetch ends with RESULT_OK and stores the ended trial's screen type.
        assertEquals("TRIAL", TermiusStorage.getInstance().insensitiveKeyValueRepository.getString("expired_screen_type", ""))

        // With the server gone, the fetch shows the offline screen instead of oops, still with its
        // retry button.
        server.stop()
        val offline = Robolectric.buildActivity(FetchingAccountActivity::class.java).setup().get()
        waitFor { offline.supportFragmentManager.findFragmentById(R.id.content_frame) is FetchingAccountOfflineFragment }
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.retry_button).visibility)
    }

    /** The current period ended an hour ago. */
    private fun Account.end() {
        // An hour before now keeps the period in the past whenever the test runs.
        periodUntil = Instant.now().minusSeconds(3600).toString()
    }

    /** Logged in, and the first sync has stored the account as the server has it. */
    private fun signIn(account: Account) {
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
        SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()
        idle() // the fetch's "processing" replaces an earlier "success"
        // Polling for success, not for any stored value, waits for this sync rather than ending on
        // an older one.
        waitFor { TermiusStorage.getInstance().bulkAccountResult.value == "success" }
    }


    /**
     * Runs every task queued on the main looper; background work still needs waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
