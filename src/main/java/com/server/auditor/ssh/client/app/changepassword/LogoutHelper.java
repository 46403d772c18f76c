/*
 * Logs the device out: drops the stored API key and session and the expired-screen flag, then
 * restarts the main screen as a new task.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/** Ends the session on this device and goes back to the main screen, logged out. */
public final class LogoutHelper {
    private LogoutHelper() {
    }

    public static void logout(Activity activity) {
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.setApiKey(null);
        storage.resetSession();
        // The account's expired state leaves with it; the next login's sync brings its own.
        storage.getInsensitiveKeyValueRepository().edit().remove("expired_screen_type").apply();
        // Storage is cleared first, so the new screen starts logged out. CLEAR_TASK drops the old
        // back stack, so Back can't return to the old session's screens.
        activity.startActivity(new Intent(activity, SshNavigationDrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
