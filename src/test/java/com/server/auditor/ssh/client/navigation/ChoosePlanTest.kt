/*
 * Drives the plans screen that the navigation drawer launches, with a stub server in place of the
 * backend and the store's paid flag switched per test. Every test builds a fresh drawer and then
 * the plans activity from the intent the drawer started for result, so each of the two can be
 * checked for finishing on its own. Purchases, restores, team creation and the downgrade to a
 * personal plan all reach the stub account, whose fields the tests read to confirm the server saw
 * the change. Background work is awaited with waitFor, and queued main-looper tasks are flushed
 * with idle after each click.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.Subscription
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import stubserver.Account
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor
import kotlinx.coroutines.runBlocking

/** The drawer's "Plans" screen (ChoosePlanFragment in its host) against the stub server and the unpaid store. */
@RunWith(RobolectricTestRunner::class)
class ChoosePlanTest {

    /**
     * Started and logged in when the test instance is built, so each test gets its own server and
     * account. The offline test replaces both, which is why they are var.
     */
    private var server = StubServer.start()
    private var account: Account = login(server)
    private lateinit var drawer: SshNavigationDrawerActivity
    private lateinit var plans: ChoosePlanActivity

    /**
     * Runs after every test, passing or failing, so no test starts with the state of another.
     */
    @After
    fun stop() {
        // The paid flag is set on Subscription itself, not on one instance, so it is put back to
        // unpaid here, or a paid store would carry into the next test.
        Subscription.setPaidForTest(false)
        server.stop()
    }

    @Test
    fun plansOpensWithItsTitleItsPagesAndTabsScrollInStepAndBackLeavesTheLauncher() {
        openPlans()
        assertEquals("Premium", text(R.id.header_title))
        // The content pager opens on page 1, whose header reads Premium, and the tab pager starts
        // on the same index.
        assertEquals(1, pager(R.id.view_pager).currentItem)
        assertEquals(1, pager(R.id.tab_view_pager).currentItem)
        // Setting the page in code must move the tab pager as well, once idle has run the
        // page-change callbacks.
        pager(R.id.view_pager).currentItem = 2
        idle()
        assertEquals(2, pager(R.id.tab_view_pager).currentItem)
        assertEquals("Team", text(R.id.header_title))
        assertEquals(plans.getString(R.string.choose_plan_create_a_new_team), text(R.id.team_plan_button))
        assertEquals(View.VISIBLE, plans.findViewById<View>(R.id.team_plan_button).visibility)
        assertEquals(View.GONE, plans.findViewById<View>(R.id.monthly_subscription).visibility)
        // a short drag that snaps back to its page: the tab pager's mirrored drag ends with it
        val time = SystemClock.uptimeMillis()
        // Every event shares one down time and one event time. x goes 200, 170, 140, a 60 pixel
        // drag left that is enough to start the tab pager's fake drag, yet the content pager still
        // settles back on page 2.
        fun touch(action: Int, x: Float) =
            pager(R.id.view_pager).dispatchTouchEvent(MotionEvent.obtain(time, time + 100, action, x, 100f, 0))
        touch(MotionEvent.ACTION_DOWN, 200f)
        touch(MotionEvent.ACTION_MOVE, 170f)
        touch(MotionEvent.ACTION_MOVE, 140f)
        assertTrue(pager(R.id.tab_view_pager).isFakeDragging)
        touch(MotionEvent.ACTION_UP, 140f)
        // Two seconds of looper time lets the settle finish before the page and the fake drag are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(2, pager(R.id.view_pager).currentItem)
        assertFalse(pager(R.id.tab_view_pager).isFakeDragging)

        // Back must finish only the plans activity; the drawer that launched it stays alive.
        plans.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(plans.isFinishing)
        assertFalse(drawer.isFinishing)
    }

    @Test
    fun aPurchaseOnPlansReachesTheServerAndEndsThePlansHostWithIt() {
        // With the store paid, the monthly purchase completes and is sent to the server, which
        // sets the account's plan type.
        Subscription.setPaidForTest(true)
        openPlans()
        click(R.id.monthly_subscription)
        // The purchase reaches the server off the main thread, so the test polls until the plans
        // activity finishes, then reads its result and the server's plan type.
        waitFor { plans.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(plans).resultCode)
        assertEquals("Premium", account.planType)
        assertFalse(drawer.isFinishing)
    }

    @Test
    fun theUnpaidStoreBuysNothingAndARestoreWithoutPurchaseSaysSo() {
        openPlans()
        click(R.id.monthly_subscription)
        assertFalse(plans.isFinishing)
        // The unpaid store records nothing, so no purchase token exists afterwards.
        assertNull(Subscription {}.getPurchaseToken())

        // a purchase that the store holds already is restored instead of bought again
        Subscription.setPaidForTest(true)
        // The monthly purchase is made directly on the store, so the plans screen finds it when
        // the yearly one is tried.
        Subscription {}.purchase("monthly")
        openPlans()
        click(R.id.yearly_subscription)
        // The yearly attempt is refused with the already-purchased message, and the restore button
        // appears.
        assertTrue(shows(plans.getString(R.string.subscription_purchased_already)))
        assertEquals(View.VISIBLE, plans.findViewById<View>(R.id.restore_subscription_button).visibility)
        Subscription.setPaidForTest(true) // the store forgets it
        click(R.id.restore_subscription_button)
        // Restore finds nothing, shows the not-found message and leaves the plans activity open.
        assertTrue(shows(plans.getString(R.string.no_subscription_found_snackbar)))
        assertFalse(plans.isFinishing)
    }

    @Test
    fun aTeamTrialOwnerSeesTheMembersAndSharedGroupsThatWouldBeLost() {
        becomeTeamTrialOwner()
        openPlans()
        // The member and shared-group lists fill in asynchronously; shownList waits for rows and
        // lays the list out so the first row's views exist.
        val members = shownList(R.id.team_members_list)
        assertEquals("bob@example.com", members.findViewById<TextView>(R.id.member_email).text.toString())
        val groups = shownList(R.id.shared_groups_list)
        assertEquals("Prod", groups.findViewById<TextView>(R.id.header_text).text.toString())
        // The footer counts the two hosts that becomeTeamTrialOwner put in the group.
        assertEquals("2 hosts", groups.findViewById<TextView>(R.id.footer_text).text.toString())
    }

    @Test
    fun switchingToBasicEndsTheTeamTrialOnTheServerAndTheSetUpScreenClosesWithIt() {
        becomeTeamTrialOwner()
        // Keys are generated from the stored API key and encryption is switched on, so the
        // downgrade has to seal the personal data it uploads with the local keys.
        EncryptionHelper().generateKeys(TermiusStorage.getInstance().apiKey!!, "pw", { }, { })
        TermiusStorage.getInstance().setEncryptionEnabled(true)
        val downgrade = startDowngrade()
        // The set-up message shows once the server has ended the team trial. The account is then
        // free, with the two hosts and the one group moved to its personal data.
        waitFor { shown(downgrade, R.string.setting_up_account) }
        assertNull(account.team)
        assertEquals("Free", account.userType)
        assertEquals(2, (account.personalData["hosts"] as List<*>).size)
        // single fails the test if the downgrade moved more than one group.
        val group = (account.personalData["groups"] as List<*>).single() as Map<*, *>
        assertNotEquals("{\"label\":\"Prod\"}", group["content"]) // sealed by the local keys
        // The new user type is also written to local storage under the key the app reads.
        assertEquals("Free", TermiusStorage.getInstance().insensitiveKeyValueRepository.getString("key_account_user_type", ""))

        waitFor { downgrade.isFinishing } // once the account has been fetched again
        assertEquals(Activity.RESULT_OK, shadowOf(downgrade).resultCode)
        // The two activities are built separately, so the downgrade's OK result is handed to the
        // plans activity by hand. It must then finish while the drawer stays.
        shadowOf(plans).receiveResult(Intent(plans, DowngradeToPersonalActivity::class.java), Activity.RESULT_OK, null)
        idle()
        assertTrue(plans.isFinishing)
        assertFalse(drawer.isFinishing)
    }

    @Test
    fun theDowngradeOfflineShowsTheRetryWhichRunsItAgain() {
        becomeTeamTrialOwner()
        // With the server stopped, the downgrade's first attempt cannot reach it and shows the
        // offline screen with its retry button.
        server.stop()
        val downgrade = startDowngrade()
        waitFor { shown(downgrade, R.string.fetching_account_offline) }

        // A new server and account replace the stopped ones, and an owned team trial is set up
        // again so the retry has a trial to end.
        server = StubServer.start()
        account = login(server)
        account.joinTeam("Ops", account.email, true)
        account.team.trial = true
        downgrade.findViewById<View>(R.id.retry_button).performClick()
        waitFor { shown(downgrade, R.string.setting_up_account) }
        assertNull(account.team)
    }

    @Test
    fun aDowngradeThatTheServerRefusesClosesWithAnErrorNotTheSetUpScreen() {
        becomeTeamTrialOwner()
        account.team.trial = false // only a team trial ends so
        val downgrade = startDowngrade()
        // The server refuses to end a team that is not on trial. The downgrade then finishes with
        // the failure toast and without RESULT_OK.
        waitFor { downgrade.isFinishing }
        assertEquals(downgrade.getString(R.string.downgrade_failed), ShadowToast.getTextOfLatestToast())
        assertNotEquals(Activity.RESULT_OK, shadowOf(downgrade).resultCode)
    }

    @Test
    fun createANewTeamMakesItOnTheServer() {
        openPlans()
        // Page 2 is the team page, whose button starts team creation.
        pager(R.id.view_pager).currentItem = 2
        idle()
        click(R.id.team_plan_button)
        // Creation is started for a result, so the plans host can act on its outcome once it is
        // handed back below.
        val started = shadowOf(plans).nextStartedActivityForResult
        assertEquals(6273, started.requestCode)
        val creation = Robolectric.buildActivity(TeamCreationActivity::class.java, started.intent).setup().get()
        // Pressing create with the name still empty shows the error and makes no team on the
        // server.
        creation.findViewById<View>(R.id.create_team_button).performClick()
        waitFor { creation.findViewById<View>(R.id.team_creation_error).visibility == View.VISIBLE }
        assertNull(account.team)

        creation.findViewById<EditText>(R.id.team_name).setText("Ops")
        creation.findViewById<View>(R.id.create_team_button).performClick()
        waitFor { creation.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(creation).resultCode)
        assertEquals("Ops", account.team.name)

        // the host fetches the account again: the new team is stored, and the launcher stays
        shadowOf(plans).receiveResult(started.intent, Activity.RESULT_OK, null)
        // The stored team id matching the server's new team shows that the account fetch has
        // finished, so finishing is checked only after it.
        waitFor { TermiusStorage.getInstance().teamId == account.team.id }
        assertTrue(plans.isFinishing)
        assertFalse(drawer.isFinishing)
    }

    /**
     * Adds a fixed account to the given server and stores its API key as the signed-in user, so
     * later syncs and calls act as that account.
     */
    private fun login(server: StubServer): Account = server.addAccount("ann@example.com", "correct horse", null).also {
        TermiusStorage.getInstance().apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }

    /** A team trial with a member and a group of two hosts that the app shares, ended: the server answers its type. */
    private fun becomeTeamTrialOwner() {
        // The team, its extra member and a group with two hosts are made on the server first, then
        // pulled into the local database.
        account.joinTeam("Ops", account.email, true)
        account.team.trial = true
        account.team.addMember("bob@example.com", "member")
        val prod = account.addGroup("Prod", null)
        account.addHost("web", "10.0.0.1", prod.id)
        account.addHost("db", "10.0.0.2", prod.id)
        // fullSync is a suspend call, so runBlocking waits until the server's team, group and
        // hosts are stored locally; findByRemoteId below relies on that.
        runBlocking { SAFactory.getInstance().syncServiceHelper.fullSync() }
        // These callbacks go on at once at every prompt and ignore errors and the share result, so
        // sharing runs with no dialogs.
        val share = object : GroupSharingHelper.HostMoveCallback, GroupSharingHelper.SharingCallback {
            override fun onConfirmationRequired(continuation: () -> Unit) = continuation()
            override fun onMoveHostsRequired(hostList: Array<Long>, continuation: () -> Unit) = continuation()
            override fun onError(message: String) = Unit
            override fun onShared(shareModel: ShareModel) = Unit
        }
        GroupSharingHelper().shareGroup(SAFactory.getInstance().groupDBAdapter.findByRemoteId(prod.id)!!, true, share, share)
        // Sharing reaches the server asynchronously; the stub group's flag shows that it arrived.
        waitFor { prod.shared }
        // With the period ended an hour ago, the profile sync reports an expired team trial, and
        // the stored screen type marks that the sync is done.
        account.periodUntil = Instant.now().minusSeconds(3600).toString()
        SAFactory.getInstance().syncServiceHelper.startProfileAndBulkSync()
        waitFor { TermiusStorage.getInstance().insensitiveKeyValueRepository.getString("expired_screen_type", "") == "TRIAL_TEAM_OWNER" }
    }

    /** Basic, then its confirmation: the downgrade screen starts, and runs. */
    private fun startDowngrade(): DowngradeToPersonalActivity {
        openPlans()
        // Page 0 holds the basic plan button. Its confirmation dialog must be accepted before the
        // downgrade activity is started for result.
        pager(R.id.view_pager).currentItem = 0
        idle()
        click(R.id.basic_plan_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val started = shadowOf(plans).nextStartedActivityForResult
        // The started intent is checked to name the downgrade screen before an activity is built
        // from it.
        assertEquals(DowngradeToPersonalActivity::class.java.name, started.intent.component!!.className)
        return Robolectric.buildActivity(DowngradeToPersonalActivity::class.java, started.intent).setup().get()
    }

    private fun openPlans() {
        // Each call builds a new drawer and a new plans activity, so a test that opens plans twice
        // works with the latest pair.
        drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        drawer.onNavigationItemSelected(RoboMenuItem(R.id.plans))
        // The plans activity is built from the intent the drawer started for result, as the
        // drawer's menu item would start it.
        plans = Robolectric.buildActivity(ChoosePlanActivity::class.java, shadowOf(drawer).nextStartedActivityForResult.intent).setup().get()
        idle()
    }

    /** A list once it holds its rows, laid out (the page is short on the test's screen). */
    private fun shownList(id: Int): RecyclerView {
        waitFor {
            (plans.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > 0
        }
        val list = plans.findViewById<RecyclerView>(id)
        // An exact 600 by 600 measure and layout make the list bind rows that the short test
        // screen would not show, so the child views can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 600)
        return list
    }

    private fun pager(id: Int) = plans.findViewById<ViewPager2>(id)

    private fun click(id: Int) {
        plans.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * A missing view or null text reads as an empty string instead of throwing.
     */
    private fun text(id: Int): String = plans.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun shown(activity: Activity, text: Int) = find(activity.window.decorView, activity.getString(text))

    private fun shows(text: String) = find(plans.window.decorView, text)

    /**
     * Searches the view tree depth-first for a TextView whose text equals the string exactly.
     * Buttons are TextViews too, so their labels match, while partial matches do not.
     */
    private fun find(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { find(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Runs every task queued on the main looper; work on other threads still needs waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

}
