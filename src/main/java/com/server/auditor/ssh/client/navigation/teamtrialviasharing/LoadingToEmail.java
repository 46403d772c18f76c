package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Host return without a group: moves to EmailEntered with ShowEmailStep, which calls
 * showHostWithoutGroupSharingScreen.
 */
final class LoadingToEmail extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.ReturnToHostWithoutGroup,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToEmail(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated $receiver, TeamTrialState.ReturnToHostWithoutGroup it) {
        return scope.c($receiver, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
