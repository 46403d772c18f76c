package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Host return with a group: moves to EmailEntered with ShowNameStep, which calls
 * showHostWithGroupSharingScreen.
 */
final class LoadingToReview extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.ReturnToHostWithGroup,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToReview(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated $receiver, TeamTrialState.ReturnToHostWithGroup it) {
        return scope.c($receiver, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowNameStep.INSTANCE);
    }
}
