package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Retry moves back to PasswordEntered with ShowError, which calls loadAndStartPresenter on the
 * view.
 */
final class SubmitToEmail extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Submitted, TeamTrialState.Retry,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    SubmitToEmail(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Submitted $receiver, TeamTrialState.Retry it) {
        return scope.c($receiver, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowError.INSTANCE);
    }
}
