package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back stays at Submitted with Close, so the login state checkTrialState passes is matched by
 * SubmitSteps.
 */
final class SubmitToGroup extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Submitted, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    SubmitToGroup(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Submitted $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.Submitted.INSTANCE, TeamTrialEffect.Close.INSTANCE);
    }
}
