/*
 * Lifecycle adapter that, on each ON_RESUME of SshNavigationDrawerActivity, calls its
 * updateBottomNavigationViewVisibility.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SshNavigationDrawerActivity_LifecycleAdapter implements GeneratedAdapter {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity_LifecycleAdapter(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            // With a logger, the call runs only if the logger approves it, so the method is not
            // invoked twice for one event.
            if (event == Lifecycle.Event.ON_RESUME && (!hasLogger || logger.approveCall("updateBottomNavigationViewVisibility", 1))) {
                this.activity.updateBottomNavigationViewVisibility();
            }
        }
    }
}
