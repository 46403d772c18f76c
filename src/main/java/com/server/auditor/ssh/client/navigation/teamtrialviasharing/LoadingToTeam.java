package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Same as BackToIntro: GroupReady moves to PasswordEntered with ShowPasswordRequirement, which
 * calls startTeamCreation.
 */
final class LoadingToTeam extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.GroupReady,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToTeam(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated $receiver, TeamTrialState.GroupReady it) {
        return scope.c($receiver, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowPasswordRequirement.INSTANCE);
    }
}
