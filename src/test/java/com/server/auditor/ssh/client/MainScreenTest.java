/*
 * Starts the launcher activity through its full create, start and resume cycle under Robolectric,
 * then checks that the main screen came up. It checks that the app's own application class is in
 * use, that the bottom navigation is visible, and that the app name appears in the window's text.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherActivityShowsTheMainScreen() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof TermiusApplication);
        // the bottom navigation is shown on ON_RESUME through the generated lifecycle adapter
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_view).getVisibility());
        // Searches the whole decor view, so the app name may come from any view in the window, not
        // only a fixed title view.
        assertTrue(AppLauncher.visibleText(activity.getWindow().getDecorView()).contains(activity.getString(R.string.app_name)));
    }
}
