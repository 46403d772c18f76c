package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Team host without a group id: moves to EmailEntered with ShowEmailStep, which calls
 * showHostWithoutGroupSharingScreen and markStepShown.
 */
final class StartToEmailStep extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.TeamHostWithoutGroup,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToEmailStep(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init $receiver, TeamTrialState.TeamHostWithoutGroup it) {
        return scope.c($receiver, TeamTrialIntent.EmailEntered.INSTANCE, TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
