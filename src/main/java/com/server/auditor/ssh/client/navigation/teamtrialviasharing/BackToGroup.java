package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back stays at GroupSelected with ShowGroupSelection, so the Return state restoreSavedGroup then
 * passes is matched by this same table.
 */
final class BackToGroup extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToGroup(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowGroupSelection.INSTANCE);
    }
}
