package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing while logged in: moves to GroupCreated with HideLoading, which calls
 * showCreateTeamWithExistingAccountScreen and toggleLoading.
 */
final class ProceedToReview extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.GroupSharingLoggedIn,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToReview(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed $receiver, TeamTrialState.GroupSharingLoggedIn it) {
        return scope.c($receiver, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
