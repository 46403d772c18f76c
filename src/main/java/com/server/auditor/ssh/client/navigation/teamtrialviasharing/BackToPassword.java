package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing return: moves to Proceed with ShowPasswordEntry, which calls showOnBoardingScreen
 * without resetting userName, unlike ShowEmptyName.
 */
final class BackToPassword extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToGroupSharing,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToPassword(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected $receiver, TeamTrialState.ReturnToGroupSharing it) {
        return scope.c($receiver, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowPasswordEntry.INSTANCE);
    }
}
