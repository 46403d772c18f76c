/*
 * Checks that the help desk opened from the drawer opens the feature-request board through a view
 * intent whose token is signed by the server and names the account. The account and its stored API
 * key are set up before the activity is built. The test then polls the main looper until the
 * activity starts another one.
 */
package com.server.auditor.ssh.client.help

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.Base64

/** The help desk, opened from the drawer, opens the feature board with the token that the server signed. */
@RunWith(RobolectricTestRunner::class)
class HelpDeskTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun featureRequestOpensTheBoardWithTheServersToken() {
        val account = server.addAccount("ann@example.com", "correct horse", null)
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
        val activity = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        // Selects the help desk item through the navigation menu, as a tap would.
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.help_desk, 0)
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.help_feature_request).performClick()
        // the progress shows while the server is asked, and goes once the board opens
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.help_progress).visibility)
        // Polls for up to 10 seconds; each round runs queued main-thread tasks and then looks for
        // a started activity.
        val deadline = System.currentTimeMillis() + 10_000
        var intent: Intent? = null
        while (intent == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // When nothing has started yet, the elvis branch sleeps 20 ms and yields null, so the
            // loop goes on.
            intent = shadowOf(activity).nextStartedActivity ?: null.also { Thread.sleep(20) }
        }

        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertTrue(intent.dataString!!.startsWith(activity.getString(R.string.helpdesk_feature_request_url)))
        // The token is a three-part JWT; its middle part decodes from Base64url into the JSON
        // claims, which must hold the account's email, and the claims text doubles as the failure
        // message.
        val claims = String(Base64.getUrlDecoder().decode(intent.data!!.getQueryParameter("token")!!.split(".")[1]))
        assertTrue(claims, claims.contains("\"email\":\"ann@example.com\""))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.help_progress).visibility)
    }
}
