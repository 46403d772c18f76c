package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Host return without a group: moves to EmailEntered with ShowEmailStep and
 * showHostWithoutGroupSharingScreen, as on first entry.
 */
final class BackToEmail extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToHostWithoutGroup,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToEmail(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected $receiver, TeamTrialState.ReturnToHostWithoutGroup it) {
        return scope.c($receiver, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
