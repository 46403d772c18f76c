/*
 * Runs the team-trial flow started from the groups list's share button under Robolectric, against
 * a stub server. openGroups opens the drawer's groups screen, and startFlow presses the first
 * group's share button, checks that the recorded intent asks for GROUP_SHARING and builds the flow
 * from it. click drains the main looper after each press, while type does not. The first test has
 * no logged-in account, so the flow also asks for an email and a password and creates the account.
 * The second test is logged in and only names the team, then replaces the stopped server to test
 * the retry, which is why server is a var that stop reads at teardown.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.waitFor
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** A user without a team shares a group from the groups list: the team trial's flow, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class TeamTrialViaSharingTest {

    private var server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aNewAccountsTeamIsCreatedAndTheGroupSharedWithIt() {
        // The stub lists BREACHED as a breached password with a count of 3, so submitting it is
        // refused.
        server.breaches().add(BREACHED, 3)
        // Saved only locally, because no account exists yet; the flow must upload it once the
        // account is created.
        val prod = SAFactory.getInstance().groupDBRepository.saveGroup(GroupDBModel("Prod"))
        val launcher = openGroups()
        val flow = startFlow(launcher)
        click(flow, R.id.share_group)
        waitFor { flow.findViewById<View>(R.id.email) != null }

        type(flow, R.id.team_name, "Ops")
        type(flow, R.id.email, "new@example.com")
        type(flow, R.id.password, "password")
        idle()
        // A weak password keeps create-team disabled once the posted checks have run.
        assertFalse(flow.findViewById<View>(R.id.create_team_button).isEnabled)
        // A breached password does enable the button; only submitting reveals the warning, and no
        // account is created on the server.
        type(flow, R.id.password, BREACHED)
        waitFor { flow.findViewById<View>(R.id.create_team_button).isEnabled }
        click(flow, R.id.create_team_button)
        waitFor { flow.findViewById<View>(R.id.password_strength_warning).visibility == View.VISIBLE }
        assertNull(server.account("new@example.com"))

        // STRONG is not in the stub's breach list, so this submission creates the account and the
        // team.
        type(flow, R.id.password, STRONG)
        waitFor { flow.findViewById<View>(R.id.create_team_button).isEnabled }
        click(flow, R.id.create_team_button)
        waitFor { flow.findViewById<View>(R.id.done_button) != null }
        val account = server.account("new@example.com")
        assertEquals("Ops", account.team.name)
        // The local group has been uploaded and marked as shared on the server.
        assertTrue(account.groups.values.single { it.title == "Prod" }.shared)

        // An email of only spaces disables adding a member.
        type(flow, R.id.new_team_member_field, "  ")
        assertFalse(flow.findViewById<View>(R.id.add_another_member_button).isEnabled)
        type(flow, R.id.new_team_member_field, "bob@example.com")
        click(flow, R.id.add_another_member_button)
        // The invite is sent at once, not when the flow ends.
        waitFor { account.team.invites.any { it["email"] == "bob@example.com" } }

        click(flow, R.id.done_button)
        waitFor { flow.isFinishing }
        val result = shadowOf(flow)
        // Finishing yields result code 1002, with the shared group's local id under
        // groupIdForUpdate (-1 if absent).
        assertEquals(1002, result.resultCode)
        assertEquals(prod.idInDatabase, result.resultIntent.getLongExtra("groupIdForUpdate", -1))
        // Robolectric does not hand results back by itself, so the flow's result is fed to the
        // launcher by hand, and the launcher answers with a toast naming the group.
        shadowOf(launcher).receiveResult(shadowOf(launcher).nextStartedActivityForResult.intent, 1002, result.resultIntent)
        assertEquals("Prod is shared with the team", ShadowToast.getTextOfLatestToast())

        // the default shared group's screen lists the invites that the flow sent
        launcher.findViewById<View>(R.id.new_shared_group_button).performClick()
        val screen = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.invites_list)?.text?.contains("bob@example.com") == true }
    }

    @Test
    fun offlineTheRetryResumesAndBackAndCancelLeaveAsTheMachineSays() {
        // A var, because it is replaced by the same account on the restarted server.
        var account = server.addAccount("ann@example.com", "correct horse", null)
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
        account.addGroup("Prod", null)
        val launcher = openGroups()
        // Waits until the synced group is listed before starting the flow.
        waitFor { launcher.findViewById<ListView>(R.id.groups_list).childCount == 1 }

        // back on the first screen cancels the flow
        val cancelled = startFlow(launcher)
        click(cancelled, R.id.back_button)
        waitFor { cancelled.isFinishing }
        // Back on the first screen finishes the flow with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)

        val flow = startFlow(launcher)
        click(flow, R.id.share_group)
        waitFor { flow.findViewById<View>(R.id.team_name) != null }
        // Logged in, so the flow asks only for the team's name and shows no email field.
        assertNull(flow.findViewById<View>(R.id.email))
        // Stopping the server makes creating the team fail, which leads to the offline screen with
        // its retry button.
        server.stop()
        type(flow, R.id.team_name, "Ops")
        click(flow, R.id.create_team_button)
        waitFor { flow.findViewById<View>(R.id.retry_button) != null }
        // back from the offline screen returns to the team's name
        flow.onBackPressed()
        waitFor { flow.findViewById<View>(R.id.team_name) != null }
        type(flow, R.id.team_name, "Ops")
        click(flow, R.id.create_team_button)
        waitFor { flow.findViewById<View>(R.id.retry_button) != null }

        // A new server with the same account and a fresh API key; retry resumes creating the team
        // without the name being typed again.
        server = StubServer.start()
        account = server.addAccount("ann@example.com", "correct horse", null)
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
        click(flow, R.id.retry_button)
        waitFor { flow.findViewById<View>(R.id.done_button) != null }
        assertEquals("Ops", account.team.name)
        // Local storage now records that the user has a team.
        assertTrue(TermiusStorage.getInstance().hasTeam())
    }

    private fun openGroups(): SshNavigationDrawerActivity {
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        launcher.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.groups, 0)
        idle()
        return launcher
    }

    /** The share button of the list's first group: without a team it starts the team trial's flow. */
    private fun startFlow(launcher: SshNavigationDrawerActivity): TeamTrialViaSharingFlowActivity {
        val list = launcher.findViewById<ListView>(R.id.groups_list)
        // The groups list fills asynchronously.
        waitFor { list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.share_group_button).performClick()
        // Peeking leaves the recorded start in place, so the launcher can later take it with
        // nextStartedActivityForResult to receive the result.
        val intent = shadowOf(launcher).peekNextStartedActivityForResult().intent
        assertEquals(TeamTrialViaSharingFlowActivity::class.java.name, intent.component!!.className)
        assertEquals("GROUP_SHARING", intent.getStringExtra(TeamTrialViaSharingFlowActivity.SHARING_KEY))
        val flow = Robolectric.buildActivity(TeamTrialViaSharingFlowActivity::class.java, intent).setup().get()
        waitFor { flow.findViewById<View>(R.id.share_group) != null }
        return flow
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Does not drain the looper; callers idle or wait before asserting.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        const val BREACHED = "Zebra-Lantern-4417-Quartz"
        const val STRONG = "Velvet-Harbor-9153-Orbit"
    }
}
