package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Next stays at Proceed and emits ShowTeamSelection, so the state routeSharingType then passes is
 * matched by this same table.
 */
final class ProceedToGroupSelect extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.Next,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToGroupSelect(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed $receiver, TeamTrialState.Next it) {
        return scope.c($receiver, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowTeamSelection.INSTANCE);
    }
}
