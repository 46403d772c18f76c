/*
 * Drives the team-trial sharing flow in its host-sharing-without-team mode under Robolectric, for
 * a logged-in stub account, up to the screen that names the sharing group. open builds the flow
 * with a group id extra, waits for the onboarding fragment, presses its share button and waits
 * until the container holds either the without-group screen or the with-group screen. Tests then
 * type names through type, which drains the main looper so the continue button and the checker
 * image update. Once the create-team screen follows, they read the group name held by the flow's
 * presenter.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The screens that name the group a host is shared through, for a logged-in user without a team. */
@RunWith(RobolectricTestRunner::class)
class ShareHostScreensTest {

    /**
     * A fresh server per test instance, with the new account's API key stored so the flow's
     * requests authenticate.
     */
    private val server = StubServer.start().also { server ->
        val account = server.addAccount("ann@example.com", "correct horse", null)
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aNewGroupGetsAFreeDefaultNameAndTheTypedNameGoesOn() {
        // Takes the default name locally, so the new-group screen proposes the next free one: with
        // "Shared hosts" taken it offers "Shared hosts 2".
        SAFactory.getInstance().groupDBAdapter.add(GroupDBModel("Shared hosts"))
        // A group id of -1 opens the screen for a host without a group.
        val flow = open(-1)
        waitFor { flow.findViewById<EditText>(R.id.group_name_edit_field).text.toString() == "Shared hosts 2" }
        assertTrue(flow.findViewById<View>(R.id.continue_button).isEnabled)
        // A name of only spaces disables continue.
        flow.type(R.id.group_name_edit_field, "  ")
        assertFalse(flow.findViewById<View>(R.id.continue_button).isEnabled)

        flow.type(R.id.group_name_edit_field, "Web")
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitFor { flow.screen() is CreateTeamExistingAccountFragment }
        // Taken from the flow activity's ViewModelProvider, so this is the same presenter instance
        // the screens write the typed name into.
        assertEquals("Web", ViewModelProvider(flow).get(TeamTrialViaSharingPresenter::class.java).groupName)
    }

    @Test
    fun theHostsGroupIsCheckedUntilANameIsTyped() {
        // The returned local id is put on the host and passed to the flow, so the with-group
        // screen opens for "Prod".
        val groupId = SAFactory.getInstance().groupDBAdapter.add(GroupDBModel("Prod"))
        SAFactory.getInstance().hostDBAdapter.add(HostDBModel("web", "10.0.0.1").apply { this.groupId = groupId })
        val flow = open(groupId)
        waitFor { flow.findViewById<TextView>(R.id.header_text).text.toString() == "Prod" }
        // The footer counts the group's hosts, so one host gives "1 hosts".
        assertEquals("1 hosts", flow.findViewById<TextView>(R.id.footer_text).text.toString())
        // The checker marks the host's own group as the choice; typing a name hides it.
        assertEquals(View.VISIBLE, flow.findViewById<View>(R.id.checker_image).visibility)
        flow.type(R.id.group_name_edit_field, "Web")
        assertEquals(View.GONE, flow.findViewById<View>(R.id.checker_image).visibility)

        // a blank name keeps the host's group
        flow.type(R.id.group_name_edit_field, "")
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitFor { flow.screen() is CreateTeamExistingAccountFragment }
        // A blank name reaches the presenter as an empty string.
        assertEquals("", ViewModelProvider(flow).get(TeamTrialViaSharingPresenter::class.java).groupName)
    }

    /** Host sharing from the onboarding on, with [groupId] the host's group (-1: none). */
    private fun open(groupId: Long): TeamTrialViaSharingFlowActivity {
        // The sharing type is passed as the enum constant's name.
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamTrialViaSharingFlowActivity::class.java)
            .putExtra(TeamTrialViaSharingFlowActivity.SHARING_KEY, TeamTrialViaSharingFlowActivity.SharingType.HOST_SHARING_WITHOUT_TEAM.name)
            .putExtra(TeamTrialViaSharingFlowActivity.GROUP_ID_KEY, groupId)
        val flow = Robolectric.buildActivity(TeamTrialViaSharingFlowActivity::class.java, intent).setup().get()
        waitFor { flow.screen() is TeamTrialOnboardingFragment }
        flow.findViewById<View>(R.id.share_group).performClick()
        // Which of the two screens appears depends on whether a group id was passed.
        waitFor { flow.screen() is ShareHostWithoutGroupFragment || flow.screen() is ShareHostWithGroupFragment }
        return flow
    }

    private fun TeamTrialViaSharingFlowActivity.screen() =
        supportFragmentManager.findFragmentById(R.id.sharing_fragment_container)

    private fun TeamTrialViaSharingFlowActivity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        // Runs the work posted by the text change, so the next assertion sees the updated button
        // and checker.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
