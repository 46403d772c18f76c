/*
 * Keeps one eagerly created instance behind getInstance; sendHelpDeskEvent writes an info line
 * under the tag Analytics with the enum's name, for example "help desk: BUG_REPORT".
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

/**
 * Records the app's usage events. No analytics service is reached from here: events go to the log.
 */
public final class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent event) {
        Log.i("Analytics", "help desk: " + event);
    }
}
