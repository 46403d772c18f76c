/*
 * Turns parameterless calls from the yes/no prompt and the password screens into AvoAnalytics
 * events. Each method forwards one fixed YesNoAnswer or PasswordFlowStep value, or a flow start or
 * finish call, and the class keeps no state of its own.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;

public final class AvoEventTracker {

    /**
     * Every event passes straight through to this collaborator, so events are recorded in the
     * order callers make them.
     */
    private final AvoAnalytics avoAnalytics;

    public AvoEventTracker(AvoAnalytics avoAnalytics) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(avoAnalytics, "avoAnalytics");
        this.avoAnalytics = avoAnalytics;
    }

    public final void trackYes() {
        avoAnalytics.trackYesNoAnswer(AnalyticsEvents.YesNoAnswer.YES);
    }

    public final void trackNo() {
        avoAnalytics.trackYesNoAnswer(AnalyticsEvents.YesNoAnswer.NO);
    }

    /**
     * The four step methods below differ only in the PasswordFlowStep constant they send.
     */
    public final void trackBeforeYouProceed() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.BEFORE_YOU_PROCEED);
    }

    public final void trackEnterPassword() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.ENTER_PASSWORD);
    }

    public final void trackForgotPassword() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.FORGOT_PASSWORD);
    }

    public final void trackSuccess() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.SUCCESS);
    }

    public final void trackFlowStarted() {
        avoAnalytics.trackFlowStarted();
    }

    public final void trackFlowFinished() {
        avoAnalytics.trackFlowFinished();
    }
}
