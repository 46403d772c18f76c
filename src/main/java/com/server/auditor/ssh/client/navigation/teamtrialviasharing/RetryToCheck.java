package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Not logged in: moves to GroupSelected with ShowLoading, which calls
 * showCreateTeamWithNewAccountScreen and toggleLoading.
 */
final class RetryToCheck extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.NotLoggedIn,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToCheck(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered $receiver, TeamTrialState.NotLoggedIn it) {
        return scope.c($receiver, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowLoading.INSTANCE);
    }
}
