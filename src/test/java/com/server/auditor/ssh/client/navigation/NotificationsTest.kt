/*
 * Drives the notifications screen of the navigation drawer activity under Robolectric, against a
 * local stub server whose account holds in-app notifications. Field initializers run again for
 * each test, so each test gets its own server and account, and the account's API key is stored so
 * the app's requests authenticate as it. Tests reach the screen through openNotifications, which
 * selects the drawer's notifications item and drains the main looper. They then poll with waitFor
 * until the asynchronous fetch shows up in views, in dialogs or in the stub account's recorded
 * state, and stop the server after each test.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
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
import org.robolectric.shadows.ShadowDialog
import stubserver.Account
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor

/** The notifications screen, the survey it opens and the routing of in-app notifications, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * JUnit builds a new instance for every test method, so this server and anything added to it
     * never reach another test.
     */
    private val server = StubServer.start()
    /**
     * The key is stored before any activity is built, so the drawer's first fetch already runs as
     * this account; both salts are copied from the stub account.
     */
    private val account: Account = server.addAccount("ann@example.com", "correct horse", null).also {
        TermiusStorage.getInstance().apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun listsTheServersNotificationsAndReloadsOnPull() {
        val activity = openNotifications()
        val list = activity.findViewById<RecyclerView>(R.id.notifications_list)
        // the first fetch has ended (a pull while it runs is ignored)
        waitFor {
            activity.findViewById<View>(R.id.you_up_to_date_text).visibility == View.VISIBLE &&
                activity.findViewById<View>(R.id.loading_view).visibility != View.VISIBLE
        }
        // With no notifications, the empty state shows the check-back-later text together with the
        // up-to-date text.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.check_back_later_text).visibility)

        // Added only after the first fetch has ended, so nothing but the refresh below can load
        // it.
        account.addInAppNotification("NEWS", "New release", "Now with **bold** news", "Open", false)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // a pull-to-refresh gesture ends in the layout's refresh listener
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // One child means the refreshed fetch returned the single notification added above.
        waitFor { list.childCount == 1 }

        val card = list.getChildAt(0)
        assertEquals("New release", card.findViewById<TextView>(R.id.notification_title).text.toString())
        // The markdown markers are stripped from the description, so "Now with **bold** news" is
        // shown as "Now with bold news".
        assertEquals("Now with bold news", card.findViewById<TextView>(R.id.notification_description).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.notification_new_indicator).visibility)
        // After a non-empty fetch the empty-state text is gone and the layout's refreshing spinner
        // has stopped.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.you_up_to_date_text).visibility)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun anEmojiOpensTheSurveyWhoseAnswersReachTheServer() {
        // Added before the activity is built, so the first fetch already lists it; the
        // single-asterisk emphasis reappears stripped in the survey's message.
        account.addInAppNotification("FEEDBACK", "How do we do?", "Rate the *team* features", null, false)
        val activity = openNotifications()
        val list = activity.findViewById<RecyclerView>(R.id.notifications_list)
        waitFor { list.childCount == 1 }
        // The good emoji starts a survey activity; Robolectric records that start instead of
        // launching it.
        list.getChildAt(0).findViewById<View>(R.id.emoji_good_view).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FragmentNavigationContainerActivity::class.java.name, intent.component!!.className)
        // The recorded intent is built into a real activity by hand, so the survey screen gets the
        // notification's data from it.
        val survey = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        assertEquals("Rate the team features", survey.findViewById<TextView>(R.id.survey_message).text.toString())
        survey.findViewById<TextView>(R.id.survey_first_answer).text = "Sharing"
        survey.findViewById<TextView>(R.id.survey_second_answer).text = "Speed"
        survey.findViewById<View>(R.id.send_survey_button).performClick()

        // Both must hold: the survey activity finishes, and the stub records exactly one feedback
        // entry.
        waitFor { survey.isFinishing && account.surveyFeedback.size == 1 }
        // The good emoji yields a score of 4.0. The first answer is sent as firstQuestion in the
        // survey result and as the message of the feedback, while the second answer appears only
        // in the survey result.
        assertEquals(mapOf("score" to 4.0, "firstQuestion" to "Sharing", "secondQuestion" to "Speed"), account.surveyResults.single())
        assertEquals(mapOf("rate" to 4.0, "message" to "Sharing", "type" to "FEEDBACK"), account.surveyFeedback.single())
        // Answering the survey removes the notification from the server's list.
        assertTrue(account.inAppNotifications.isEmpty())
    }

    @Test
    fun anUnhandledNotificationIsRoutedOnce() {
        // A NEW_CRYPTO notification is handled by the drawer activity itself, which shows a dialog
        // with the stripped message.
        account.addInAppNotification("NEW_CRYPTO", "Stronger encryption", "Please **update** your keys", "Update", true)
        val launcher = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup()
        // The launcher's own fetch on start routes the notification, so the dialog appears without
        // the notifications screen being opened.
        waitFor { ShadowDialog.getShownDialogs().size == 1 }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please update your keys", dialog.findViewById<TextView>(android.R.id.message).text.toString())

        // the event comes again to the recreated activity, and with the next fetch (the notifications screen's)
        val activity = launcher.recreate().get()
        openNotifications(activity)
        waitFor { activity.findViewById<RecyclerView>(R.id.notifications_list).childCount == 1 }
        // Still one dialog and no started activity: neither the recreation nor the screen's fetch
        // routes the notification again.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Defaults to a freshly built drawer activity; the routing test passes its recreated activity,
     * so the screen opens inside the activity under check.
     */
    private fun openNotifications(
        activity: SshNavigationDrawerActivity = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
    ): SshNavigationDrawerActivity {
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.notifications, 0)
        // Draining the main looper runs the work the menu action posted, so the title check below
        // sees the notifications screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.notifications_label), activity.title)
        return activity
    }

}
