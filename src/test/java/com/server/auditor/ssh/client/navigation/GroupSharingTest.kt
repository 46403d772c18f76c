/*
 * Exercises the drawer's groups list and the sharing flows it starts, with the stub server as the
 * team's backend. The account is added and its API key stored when the test instance is built, and
 * each test creates a team and stores its id before opening the list. Groups, hosts and jump hosts
 * are made on the server. The list loads them, and a button on a row starts the sharing activity
 * for result. runFlow builds that activity from the started intent, confirms its steps and returns
 * to the list. The stub server's group and host objects are then read to check what was shared or
 * moved.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.sharing.CreateDefaultSharedGroupFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.Account
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor

/** The groups list and the sharing flows that it starts, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class GroupSharingTest {

    private val server = StubServer.start()
    /**
     * Built with the test instance, so the key is stored before any activity starts.
     */
    private val account: Account = server.addAccount("owner@example.com", "correct horse", null).also {
        TermiusStorage.getInstance().apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aTeamOwnersGroupIsSharedOnceConfirmed() {
        val team = account.createTeam("Ops", 3)
        TermiusStorage.getInstance().setTeamId(team.id)
        // Databases is nested in Prod, and db1 in it uses bastion, which is in no group, as its
        // jump host; Dev is a second top-level group.
        val prod = account.addGroup("Prod", null)
        val db = account.addGroup("Databases", prod.id)
        account.addGroup("Dev", null)
        val bastion = account.addHost("bastion", "10.0.0.9", null)
        account.addHost("web", "10.0.0.1", prod.id)
        account.addHost("db1", "10.0.0.2", db.id, bastion.id)

        val launcher = openGroups()
        val list = launcher.get().findViewById<ListView>(R.id.groups_list)
        // The list shows top-level groups only, so it has two rows: Prod and Dev.
        waitFor { list.childCount == 2 }
        // Searching for the prefix leaves only Prod.
        launcher.get().findViewById<EditText>(R.id.groups_search).setText("Pro")
        waitFor { list.childCount == 1 }
        // The count is 2: web directly in Prod and db1 in its subgroup, with bastion not yet in
        // the group.
        assertEquals("2 hosts", list.getChildAt(0).findViewById<TextView>(R.id.group_hosts_count).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.share_group_button).performClick()

        val started = shadowOf(launcher.get()).nextStartedActivityForResult
        assertEquals(777, started.requestCode)
        // Cancel leaves with a cancelled result
        val cancelled = Robolectric.buildActivity(GroupSharingActivity::class.java, started.intent).setup().get()
        idle()
        cancelled.findViewById<View>(R.id.sharing_cancel_button).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        // A second activity built from the same intent runs the flow for real.
        val sharing = Robolectric.buildActivity(GroupSharingActivity::class.java, started.intent).setup()
        idle()
        // db1's jump host moves into the group first
        assertEquals("bastion", text(sharing.get(), R.id.sharing_step_hosts))
        sharing.get().findViewById<View>(R.id.sharing_confirm_button).performClick()
        idle()
        // After bastion moves in, the count is 3: web, db1 and bastion.
        assertEquals("Share \"Prod\" and its 3 hosts with your team?", text(sharing.get(), R.id.sharing_step_message))
        // Nothing is shared on the server until the second confirmation.
        assertFalse(prod.shared)

        sharing.get().findViewById<View>(R.id.sharing_confirm_button).performClick()
        waitFor { text(sharing.get(), R.id.sharing_step_message).endsWith("are shared with your team") }
        // Sharing covers the subgroup and every host, and bastion now sits directly in Prod.
        assertTrue(prod.shared && db.shared && account.hosts.values.all { it.shared })
        assertEquals(prod.id, bastion.groupId)
        // The third press closes the flow with RESULT_OK.
        sharing.get().findViewById<View>(R.id.sharing_confirm_button).performClick()
        assertTrue(sharing.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sharing.get()).resultCode)
    }

    @Test
    fun jumpHostsMoveIntoASharedGroupAndIntoAPlainOne() {
        TermiusStorage.getInstance().setTeamId(account.createTeam("Ops", 3).id)
        // jump1 serves a host in the shared group and jump2 a host in the plain group; both jump
        // hosts start in no group.
        val shared = account.addGroup("Shared", null).apply { this.shared = true }
        val plain = account.addGroup("Plain", null)
        val jump1 = account.addHost("jump1", "10.0.1.1", null)
        account.addHost("app", "10.0.1.2", shared.id, jump1.id).shared = true
        val jump2 = account.addHost("jump2", "10.0.2.1", null)
        account.addHost("svc", "10.0.2.2", plain.id, jump2.id)

        val launcher = openGroups()
        val list = launcher.get().findViewById<ListView>(R.id.groups_list)
        waitFor { list.childCount == 2 }
        // sorted by title: Plain, Shared
        list.getChildAt(1).findViewById<View>(R.id.move_chain_hosts_button).performClick()
        val withSharing = runFlow(launcher) {
            assertEquals("jump1", text(it, R.id.sharing_step_hosts))
            it.findViewById<View>(R.id.sharing_learn_more_button).performClick()
            // no browser under the test: the link is shown in a dialog
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("https://docs.example.com/sharing/jump-hosts",
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
            dialog.dismiss()
        }
        // The intent's action tells which flow the list chose; for a shared group the moved jump
        // host is shared as well.
        assertEquals("move_chain_hosts_and_update_shared_from_group", withSharing)
        waitFor { jump1.groupId == shared.id && jump1.shared }

        // The list reloads after the first flow, so the test waits for the Plain row's button
        // before pressing it.
        waitFor { list.getChildAt(0)?.findViewById<View>(R.id.move_chain_hosts_button)?.visibility == View.VISIBLE }
        list.getChildAt(0).findViewById<View>(R.id.move_chain_hosts_button).performClick()
        val withoutSharing = runFlow(launcher) { assertEquals("jump2", text(it, R.id.sharing_step_hosts)) }
        assertEquals("move_chain_hosts_not_share", withoutSharing)
        waitFor { jump2.groupId == plain.id }
        // Moving into a plain group leaves the jump host unshared.
        assertFalse(jump2.shared)
    }

    @Test
    fun theDefaultSharedGroupIsCreatedAndInvitesStopAtTheTeamsSeats() {
        TermiusStorage.getInstance().setTeamId(account.createTeam("Ops", 3).id)
        val launcher = openGroups()
        launcher.get().findViewById<View>(R.id.new_shared_group_button).performClick()
        val intent = shadowOf(launcher.get()).nextStartedActivity
        assertEquals("createDefaultSharedGroupFeature", intent.action)
        val screen = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        // The screen creates the default shared group on its own; the empty team message shows
        // once that is done.
        waitFor { screen.findViewById<View>(R.id.empty_team_message)?.visibility == View.VISIBLE }
        assertEquals("Shared Group", text(screen, R.id.created_groups))
        // With three seats in the team, the counter allows two invites.
        assertEquals("0 of 2 invites", text(screen, R.id.invites_counter))

        val invite = screen.findViewById<View>(R.id.invite_button)
        for (email in listOf("ann@example.com", "bob@example.com")) {
            screen.findViewById<EditText>(R.id.invite_email).setText(email)
            invite.performClick()
            // Each invite must appear in the list before the next address is typed.
            waitFor { text(screen, R.id.invites_list).contains(email) }
        }
        assertEquals("2 of 2 invites", text(screen, R.id.invites_counter))
        // The default group reaches the server as shared, and the server holds both invites in the
        // order they were sent.
        waitFor { account.groups.values.any { it.title == "Shared Group" && it.shared } }
        assertEquals(listOf("ann@example.com", "bob@example.com"), account.team.invites.map { it["email"] })

        // every seat is taken: the button stays off, and the server refuses one more
        screen.findViewById<EditText>(R.id.invite_email).setText("cat@example.com")
        assertFalse(invite.isEnabled)
        // The presenter is called directly because the button is disabled, so the server's refusal
        // is checked apart from the button's state.
        val fragment = screen.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .single() as CreateDefaultSharedGroupFragment
        fragment.presenter.onInvitePressed()
        waitFor { screen.findViewById<View>(R.id.default_group_error).visibility == View.VISIBLE }
        // The refused invite is not added to the team.
        assertEquals(2, account.team.invites.size)
        // the screen is the only one in its host: Back leaves it
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    /**
     * Opens the groups section through the navigation menu and checks the title. It returns the
     * controller so runFlow can pause and resume the launcher.
     */
    private fun openGroups(): ActivityController<SshNavigationDrawerActivity> {
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        launcher.get().findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.groups, 0)
        idle()
        assertEquals(launcher.get().getString(R.string.groups), launcher.get().title)
        return launcher
    }

    /** Runs the sharing flow that the list started, confirms it, and returns to the list; answers the flow's action. */
    private fun runFlow(launcher: ActivityController<SshNavigationDrawerActivity>, check: (Activity) -> Unit): String {
        val intent: Intent = shadowOf(launcher.get()).nextStartedActivityForResult.intent
        // a host deleted meanwhile: its id no longer resolves, and the others still move
        intent.putExtra("hosts_to_move_id_array", intent.getLongArrayExtra("hosts_to_move_id_array")!! + 9999L)
        val flow = Robolectric.buildActivity(GroupSharingActivity::class.java, intent).setup().get()
        idle()
        check(flow)
        // Two confirmations: the first runs the move, the second finishes the flow with RESULT_OK.
        flow.findViewById<View>(R.id.sharing_confirm_button).performClick()
        idle()
        flow.findViewById<View>(R.id.sharing_confirm_button).performClick()
        assertTrue(flow.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(flow).resultCode)
        // Pausing and resuming the launcher makes the list reload, as on return from a real
        // activity.
        launcher.pause().resume()
        // The action is read from the intent the list started, so the caller can tell which flow
        // ran.
        return intent.action!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Runs every task queued on the main looper; background work still needs waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

}
