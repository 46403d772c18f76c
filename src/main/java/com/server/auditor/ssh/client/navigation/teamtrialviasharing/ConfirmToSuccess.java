package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * CreationFailed moves to Submitted with ShowTrialWarning, which calls showErrorScreen. From
 * Submitted, Retry, Cancel or Back lead on.
 */
final class ConfirmToSuccess extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.CreationFailed,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToSuccess(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered $receiver, TeamTrialState.CreationFailed it) {
        return scope.c($receiver, TeamTrialIntent.Submitted.INSTANCE,
                TeamTrialEffect.ShowTrialWarning.INSTANCE);
    }
}
