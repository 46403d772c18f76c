/*
 * Opens the debug panel through the drawer menu for a logged-in account that has a team and a
 * shared group, then checks its two controls. The checkbox writes the was_data_shared flag to the
 * insensitive key-value repository. The unshare button makes the server clear the group's shared
 * flag. Both effects happen off the main thread, so each is polled with waitFor.
 */
package com.server.auditor.ssh.client.debug

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.server.auditor.ssh.client.waitFor

/** The debug panel, opened from the drawer, stores the shared-data flag and unshares on the server. */
@RunWith(RobolectricTestRunner::class)
class DebugPanelTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun setsTheSharedFlagAndUnsharesEverything() {
        val account = server.addAccount("ann@example.com", "correct horse", null)
        // A team and a shared group give the unshare action something to change on the server.
        account.createTeam("Ops", 5)
        val group = account.addGroup("Production", null)
        group.shared = true
        // Stored before the drawer is built, so the drawer starts logged in.
        TermiusStorage.getInstance().apiKey = ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt)
        val activity = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.debug_panel, 0)
        // Drains the main looper so the panel opened by the menu action is shown before its views
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<CheckBox>(R.id.was_groups_shared).performClick()
        waitFor { TermiusStorage.getInstance().insensitiveKeyValueRepository.getBoolean("was_data_shared", false) }

        activity.findViewById<View>(R.id.unshare_everything).performClick()
        // Reads the stub's group object directly; its flag changes when the server handles the
        // unshare request.
        waitFor { !group.shared }
    }

}
