package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * GroupReady moves to PasswordEntered with ShowPasswordRequirement, which calls startTeamCreation.
 * groupId is already set by the time this runs.
 */
final class BackToIntro extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.GroupReady,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToIntro(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected $receiver, TeamTrialState.GroupReady it) {
        return scope.c($receiver, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowPasswordRequirement.INSTANCE);
    }
}
