package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back moves to GroupSelected with ShowIntro. routeGroupSharing then passes a Return state that
 * BackNavigation's table handles.
 */
final class LoadingToGroup extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToGroup(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowIntro.INSTANCE);
    }
}
