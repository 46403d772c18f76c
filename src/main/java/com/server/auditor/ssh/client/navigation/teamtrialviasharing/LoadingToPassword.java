package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing return from GroupCreated: moves to Proceed with ShowPasswordEntry, which calls
 * showOnBoardingScreen.
 */
final class LoadingToPassword extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.ReturnToGroupSharing,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToPassword(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated $receiver, TeamTrialState.ReturnToGroupSharing it) {
        return scope.c($receiver, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowPasswordEntry.INSTANCE);
    }
}
