/*
 * Turns each account-flow step into one line of text: every public method builds its message and
 * hands it to track, which logs it at info level under the tag AvoAnalytics. A single instance is
 * created with the class and returned by getInstance, and nothing is kept between calls.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;

/**
 * Records the steps of the account flows. No analytics service is reached from here: events go to
 * the log.
 */
public final class AvoAnalytics {

    private static final AvoAnalytics INSTANCE = new AvoAnalytics();

    public static AvoAnalytics getInstance() {
        return INSTANCE;
    }

    public void trackYesNoAnswer(AnalyticsEvents.YesNoAnswer answer) {
        track("yes/no answer: " + answer);
    }

    public void trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep step) {
        track("password flow step: " + step);
    }

    public void trackFlowStarted() {
        track("flow started");
    }

    public void trackFlowFinished() {
        track("flow finished");
    }

    public void trackPasswordPwnedCheck(AnalyticsEvents.PwnedStatus status) {
        track("password pwned check: " + status);
    }

    public void trackTeamTrialStep(String step) {
        track("team trial via sharing: " + step);
    }

    /**
     * For example, trackSurveyRate("exit", 4) logs "exit survey rate: 4".
     */
    public void trackSurveyRate(String survey, int rate) {
        track(survey + " survey rate: " + rate);
    }

    /**
     * The plan goes into the text through its toString, and a null plan appears as "null".
     */
    public void identifyUser(String email, UserPlanModel userPlan) {
        track("user: " + email + ", " + userPlan);
    }

    private void track(String event) {
        Log.i("AvoAnalytics", event);
    }
}
