package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Start stays at Init and emits ShowSharingIntro, so the state routeHostWithTeam then passes is
 * matched by Init's own table.
 */
final class StartToSharingIntro extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.Start,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToSharingIntro(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init $receiver, TeamTrialState.Start it) {
        return scope.c($receiver, TeamTrialIntent.Init.INSTANCE, TeamTrialEffect.ShowSharingIntro.INSTANCE);
    }
}
