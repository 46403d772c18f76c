package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * TeamCreated moves to Finished with ShowFinalStep, which calls showTeamSuccessfullyCreatedScreen
 * and markFinished.
 */
final class ConfirmToInvalid extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.TeamCreated,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToInvalid(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered $receiver, TeamTrialState.TeamCreated it) {
        return scope.c($receiver, TeamTrialIntent.Finished.INSTANCE,
                TeamTrialEffect.ShowFinalStep.INSTANCE);
    }
}
