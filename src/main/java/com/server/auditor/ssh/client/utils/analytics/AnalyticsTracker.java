/*
 * Keeps one eagerly created instance; every method writes one info line under the tag Analytics,
 * the same tag the Analytics class uses, so setTeamId(42) logs "team 42". No team id is stored, so
 * clearTeam only logs.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

/**
 * Plan and team events. No analytics service is reached from here: events go to the log.
 */
public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackCreateTeamClicked() {
        Log.i("Analytics", "create team clicked");
    }

    public void setTeamId(int teamId) {
        Log.i("Analytics", "team " + teamId);
    }

    public void clearTeam() {
        Log.i("Analytics", "no team");
    }
}
