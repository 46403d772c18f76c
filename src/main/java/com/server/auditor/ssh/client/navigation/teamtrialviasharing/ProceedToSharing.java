package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing while logged out: moves to GroupSelected with ShowLoading, which calls
 * showCreateTeamWithNewAccountScreen and toggleLoading.
 */
final class ProceedToSharing extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.GroupSharingNotLoggedIn,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToSharing(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed $receiver, TeamTrialState.GroupSharingNotLoggedIn it) {
        return scope.c($receiver, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowLoading.INSTANCE);
    }
}
